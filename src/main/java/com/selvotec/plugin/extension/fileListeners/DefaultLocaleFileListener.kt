/*
 * Recalculates the default translation language from config whenever an app config or .env file
 * changes, for every given project that is not disposed or disabled.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener

class DefaultLocaleFileListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean {
        return filePath.endsWith("/config/app.php") || filePath.endsWith("/.env")
    }

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) {
            it.translation.calculateDefaultLanguageFromConfig(it)
        }
    }
}
