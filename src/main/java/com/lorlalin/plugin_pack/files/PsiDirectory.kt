/*
 * Creates or overwrites files and nested subdirectories under a PSI directory, matching existing
 * subdirectory names regardless of case. Each write path first calls checkIsWritable, which throws
 * PsiFileIsReadOnly. Overwriting an existing file also refuses symlinks in untrusted projects by
 * throwing FileIsSymlinkInUntrustedProject. createOrChangeFileWithContents falls back to
 * createFileWithContents when no file of that name exists.
 */
package com.lorlalin.plugin_pack.files

import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.lang.Language
import com.intellij.openapi.vfs.VFileProperty
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.codeStyle.CodeStyleManager

internal fun PsiDirectory.getOrCreateSubDirectory(path: String): PsiDirectory {
    var directory: PsiDirectory = this
    // Walks one segment at a time; an existing subdirectory is reused, and writability is checked
    // only on the parent of a directory about to be created. An empty path returns this directory
    // itself.
    for (pathPart in getPathParts(path)) {
        directory = directory.findSubDirectoryCaseInsensitive(pathPart)
            ?: run {
                directory.checkIsWritable()
                directory.createSubdirectory(pathPart)
            }
    }
    return directory
}

private fun PsiDirectory.findSubDirectoryCaseInsensitive(name: String): PsiDirectory? {
    val lowerCasedName = name.lowercase()
    // If several subdirectories differ only by case, the first match is used.
    return subdirectories
        .find { it.name.lowercase() == lowerCasedName }
}

fun VirtualFile.findFileCaseInsensitive(name: String): VirtualFile? {
    val lowerCasedName = name.lowercase()
    return children
        .find { it.name.lowercase() == lowerCasedName }
}

fun PsiDirectory.createOrChangeFileWithContents(
    fileName: String,
    code: String,
    language: Language,
    reformat: Boolean = true,
): PsiFile? {
    // An existing file receives the text as UTF-8 bytes, the default of toByteArray; reformat and
    // language are not used on this path.
    findFile(fileName)?.let { file ->
        file.checkIsWritable()

        // Returns null when the PSI file has no backing virtual file.
        val virtualFile = file.virtualFile ?: return null
        if (virtualFile.`is`(VFileProperty.SYMLINK) && !TrustedProjects.isProjectTrusted(project)) {
            throw FileIsSymlinkInUntrustedProject(virtualFile)
        }
        virtualFile.setBinaryContent(code.toByteArray())
        return file
    }

    return createFileWithContents(fileName, code, language, reformat = reformat)
}

fun PsiDirectory.createFileWithContents(
    fileName: String,
    code: String,
    language: Language,
    reformat: Boolean = true,
): PsiFile? {
    checkIsWritable()

    // The file is first built in memory from the text and optionally reformatted, then added to
    // this directory.
    val createdFile = PsiFileFactory
        .getInstance(project)
        .createFileFromText(fileName, language, code)
        ?: return null
    if (reformat) {
        CodeStyleManager.getInstance(project).reformat(createdFile, false)
    }
    add(createdFile)
    // Looks the file up again by name, so the result is the directory's file rather than the
    // in-memory one built above.
    return findFile(fileName)
}

fun PsiFileSystemItem.checkIsWritable() {
    if (isWritable) return

    throw PsiFileIsReadOnly(this)
}

fun getPathParts(path: String): Array<String> {
    // Backslashes count as separators and empty segments are dropped, so 'a\\b//c' gives a, b and
    // c.
    return path.replace('\\', '/').split("/").filter { it.isNotEmpty() }
        .toTypedArray()
}
