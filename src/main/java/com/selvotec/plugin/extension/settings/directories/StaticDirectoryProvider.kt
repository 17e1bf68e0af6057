/*
 * Wraps an already known VirtualFile as a DirectoryProvider, so code that expects a provider can
 * work on a fixed directory.
 */
package com.selvotec.plugin.extension.settings.directories

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.files.getOrCreateSubDirectory
import com.lorlalin.plugin_pack.strings.addIfNotEmpty

class StaticDirectoryProvider(
    settings: LaravelIdeaSettings,
    override val directory: VirtualFile
) : DirectoryProvider(settings) {

    override fun getPsiSubDirectory(subDirectory: String): PsiDirectory? {
        // Returns null when PsiManager finds no PSI directory for the wrapped file.
        val psiDirectory = PsiManager.getInstance(settings.project).findDirectory(directory) ?: return null
        return psiDirectory.getOrCreateSubDirectory(subDirectory)
    }

    override fun getFilePath(fileName: String): String {
        // The path is made relative to the project through getInProjectPath, with addIfNotEmpty
        // adding a slash after that prefix.
        return settings.getInProjectPath(directory)?.let { addIfNotEmpty(it, "/") } + fileName
    }
}
