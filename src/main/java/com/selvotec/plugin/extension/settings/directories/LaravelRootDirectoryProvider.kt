/*
 * Provides a named directory directly under the project root, resolved through the settings' root
 * PSI directory and project files.
 */
package com.selvotec.plugin.extension.settings.directories

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.files.getOrCreateSubDirectory
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.clearFileName

class LaravelRootDirectoryProvider(
    settings: LaravelIdeaSettings,
    private val rootDirectory: String
) : DirectoryProvider(settings) {

    override fun getPsiSubDirectory(subDirectory: String): PsiDirectory? {
        val rootPsiDirectory = settings.rootPsiDirectory ?: return null
        // The root PSI directory being null is the only case where this method returns null before
        // reaching subDirectory.
        val storageDirectory = rootPsiDirectory.getOrCreateSubDirectory(rootDirectory)
        return storageDirectory.getOrCreateSubDirectory(subDirectory)
    }

    /**
     * Both this lookup and getFilePath use the name after clearFileName, while getPsiSubDirectory
     * uses rootDirectory as given.
     */
    override val directory: VirtualFile?
        get() = settings.getProjectFile(clearFileName(rootDirectory))

    /**
     * With rootDirectory "storage", the file name "a.log" gives "storage/a.log".
     */
    override fun getFilePath(fileName: String): String {
        return addIfNotEmpty(clearFileName(rootDirectory), "/") + fileName
    }
}
