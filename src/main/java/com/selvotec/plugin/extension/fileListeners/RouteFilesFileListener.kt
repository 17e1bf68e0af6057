/*
 * Refreshes route files in the background when bootstrap/app.php or any path that isRouteFile
 * accepts changes.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.selvotec.plugin.routing.helpers.isRouteFile

class RouteFilesFileListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean {
        // The bootstrap suffix is tested first, so isRouteFile runs only for other paths.
        return (filePath.endsWith("bootstrap/app.php")
                || filePath.isRouteFile())
    }

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) {
            it.routeFiles.updateInBackground()
        }
    }
}
