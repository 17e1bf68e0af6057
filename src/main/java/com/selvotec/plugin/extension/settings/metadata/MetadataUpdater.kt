/*
 * Base for metadata fetchers: a subclass supplies the fetch and a process name, and callers run it
 * directly or in the background.
 */
package com.selvotec.plugin.extension.settings.metadata

import com.selvotec.plugin.common.threading.runInBackgroundSmart
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class MetadataUpdater<T>(private val settings: LaravelIdeaSettings) {
    /**
     * Hands updateMetadata to runInBackgroundSmart with the settings and processName, and discards
     * its result.
     */
    fun updateInBackground(): Unit =
        runInBackgroundSmart(settings, processName) {
            updateMetadata()
        }

    abstract fun updateMetadata(): T
    abstract val processName: String
}
