/*
 * When a file whose path ends in Provider.php changes, refreshes the Blade directives in the
 * background for the projects that LaravelProjectChangeApplier handles.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.selvotec.plugin.blade.BladeSettings

internal class BladeDirectivesProvidersListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean = filePath.endsWith("Provider.php")

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) { settings ->
            BladeSettings.getInstance(settings.project)?.apply {
                updateDirectivesInBackground(settings)
            }
        }
    }
}
