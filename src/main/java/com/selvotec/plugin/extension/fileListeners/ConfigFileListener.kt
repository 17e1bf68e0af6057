/*
 * Starts a background config update for the touched projects when a changed path contains a
 * /config/ directory or ends in /config.php.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener

internal class ConfigFileListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean = filePath.contains("/config/") || filePath.endsWith("/config.php")

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) { settings ->
            settings.config.updateInBackground()
        }
    }
}
