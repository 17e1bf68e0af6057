/*
 * Refreshes project metadata in the background whenever a file whose name ends in Provider.php
 * changes, for each project that is not disposed or disabled.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener

class ProviderFileListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean {
        return filePath.endsWith("Provider.php")
    }

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) {
            it.projectMetadataUpdater.updateInBackground()
        }
    }
}
