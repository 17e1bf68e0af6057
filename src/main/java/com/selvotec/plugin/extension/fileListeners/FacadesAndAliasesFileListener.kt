/*
 * Refreshes facade data in the background whenever a package list, an app config or a Facade class
 * file changes.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener

class FacadesAndAliasesFileListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean {
        // The /app.php suffix matches any app.php, whether under config or bootstrap.
        return filePath.endsWith("/packages.php")
                || filePath.endsWith("/app.php")
                || filePath.endsWith("Facade.php")
    }

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) {
            it.facades.updateInBackground()
        }
    }
}
