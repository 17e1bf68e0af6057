/*
 * Resolves directories and project-relative file paths inside a fixed subfolder, inAppDirectory,
 * of the project's configured app directory.
 */
package com.selvotec.plugin.extension.settings.directories

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.files.getOrCreateSubDirectory
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.clearFileName

class AppDirectoryProvider(
    settings: LaravelIdeaSettings,
    private val inAppDirectory: String
) : DirectoryProvider(settings) {

    /**
     * Walks from the root through the app directory, inAppDirectory and subDirectory with
     * getOrCreateSubDirectory, and returns null as soon as any level yields null.
     */
    override fun getPsiSubDirectory(subDirectory: String): PsiDirectory? {
        val rootPsiDirectory = settings.rootPsiDirectory ?: return null
        val appPsiDirectory =
            rootPsiDirectory.getOrCreateSubDirectory(settings.state.appDirectory) ?: return null
        val inAppPsiDirectory = appPsiDirectory.getOrCreateSubDirectory(inAppDirectory) ?: return null
        return inAppPsiDirectory.getOrCreateSubDirectory(subDirectory)
    }

    /**
     * Unlike getFilePath, this lookup passes inAppDirectory through clearFileName first.
     */
    override val directory: VirtualFile?
        get() = settings.getProjectFile(settings.state.appDirectory + "/" + clearFileName(inAppDirectory))

    /**
     * With appDirectory "app" and inAppDirectory "Models", the file name "User.php" gives
     * "app/Models/User.php".
     */
    override fun getFilePath(fileName: String): String {
        return settings.state.appDirectory + "/" + addIfNotEmpty(inAppDirectory, "/") + fileName
    }
}
