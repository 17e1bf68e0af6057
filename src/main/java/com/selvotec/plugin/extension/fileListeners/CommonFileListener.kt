/*
 * Sends each batch of virtual file events to a fixed list of filtering listeners and combines
 * their replies into one change applier. For each listener, the events whose paths pass its filter
 * are turned into files and then into the distinct projects that contain them. Only listeners with
 * at least one matching event are asked for an applier. After the VFS change, the combined
 * appliers run in the order of the listener list.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectLocator
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

class CommonFileListener : AsyncFileListener {
    private val listeners = listOf<FilteringFileListener>(
        IdeJsonFileListener(),
        ComposerLockFileListener(),
        LivewireConfigFileListener(),
        DefaultLocaleFileListener(),
        BladeDirectivesProvidersListener(),
        FacadesAndAliasesFileListener(),
        ProjectViewsFileListener(),
        RouteFilesFileListener(),
        ConfigFileListener(),
        ProviderFileListener(),
    )

    override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
        val filtered = listeners.mapNotNull { listener ->
            getTouchedProjectsForListener(listener, events)?.let(listener::getChangeApplier)
        }

        // Returning null tells the platform there is nothing to apply, and a single applier is
        // passed on without a wrapper.
        return when {
            filtered.isEmpty() -> null
            filtered.size == 1 -> filtered.first()
            else -> MultipleChangeApplier(filtered)
        }
    }
    /**
     * Returns null when no event passes the filter, so prepareChange skips the listener. A
     * non-null result can still be empty if the matching events have no file or no owning project.
     */
    private fun getTouchedProjectsForListener(listener: FilteringFileListener, events: List<VFileEvent>): List<Project>? {
        val filteredEvents = events.filter { listener.filter(it.path) }
        return if (filteredEvents.isEmpty()) {
            null
        } else {
            filteredEvents.mapNotNull(VFileEvent::getFile)
                .flatMap {
                    ProjectLocator.getInstance().getProjectsForFile(it).filterNotNull()
                }.distinct()
        }
    }

    private class MultipleChangeApplier(
        val list: List<AsyncFileListener.ChangeApplier>
    ) : AsyncFileListener.ChangeApplier {
        override fun afterVfsChange() {
            list.forEach(AsyncFileListener.ChangeApplier::afterVfsChange)
        }
    }
}
