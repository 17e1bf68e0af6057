/*
 * Runs a settings callback for each project after a file change, queuing it on the IDE's UI thread
 * and skipping projects that are disposed or whose settings report disabled.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LaravelProjectChangeApplier(
    private val projects: List<Project>,
    private val process: (LaravelIdeaSettings) -> (Unit)
) : AsyncFileListener.ChangeApplier {
    override fun afterVfsChange() {
        for (project in projects) {
            if (project.isDisposed) continue

            invokeLater {
                // Checked again because the project can be disposed before the queued task runs.
                if (project.isDisposed) return@invokeLater
                val settings = LaravelIdeaSettings.getInstance(project)
                if (settings.disabled()) return@invokeLater

                process(settings)
            }
        }
    }
}
