/*
 * Base type for directory providers. Subclasses supply the base directory, access to PSI
 * subdirectories and relative file paths, and getDirectory walks a nested path below that base.
 */
package com.selvotec.plugin.extension.settings.directories

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.files.findFileCaseInsensitive
import com.lorlalin.plugin_pack.files.getPathParts

abstract class DirectoryProvider(
    protected val settings: LaravelIdeaSettings
) {

    abstract fun getPsiSubDirectory(subDirectory: String): PsiDirectory?

    abstract fun getFilePath(fileName: String): String

    abstract val directory: VirtualFile?

    fun getDirectory(subDirectory: String): VirtualFile? {
        var directory = this.directory ?: return null
        // Each part from getPathParts is matched case-insensitively, one level at a time. If any
        // part is missing, the whole result is null.
        for (path in getPathParts(subDirectory)) {
            directory = directory.findFileCaseInsensitive(path) ?: return null
        }
        return directory
    }
}
