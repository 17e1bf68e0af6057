/*
 * Refreshes project view data in the background when composer.json, any service provider file or a
 * view config changes.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener

class ProjectViewsFileListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean {
        // These suffixes have no leading slash, so names like foo-composer.json or AppProvider.php
        // also match.
        return filePath.endsWith("composer.json")
                || filePath.endsWith("Provider.php")
                || filePath.endsWith("/view.php")
    }

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) {
            it.projectViewsUpdater.updateInBackground()
        }
    }
}
