/*
 * Refreshes Livewire components in the background when livewire.php changes, only for projects
 * whose Livewire support is enabled.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.packages.models.PackageSupport

class LivewireConfigFileListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean {
        return filePath.endsWith("/livewire.php")
    }

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) {
            val livewire =
                it.project.getService(LivewireSettings::class.java) as? PackageSupport
            // A null from the as? cast, when the service is missing or is no PackageSupport, fails
            // the comparison with true and skips the refresh.
            if (livewire?.enabled() == true) {
                (livewire as LivewireSettings).components.updateInBackground()
            }
        }
    }
}
