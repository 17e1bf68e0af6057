/*
 * Runs a fixed list of updaters and then every updater exposed by enabled packages, one at a time,
 * behind a lock so overlapping runs are skipped.
 */
package com.selvotec.plugin.extension.settings.metadata

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.util.concurrent.locks.ReentrantLock

class MultiMetadataUpdater(private val settings: LaravelIdeaSettings, private val metadataUpdaters: List<MetadataUpdater<*>>) : MetadataUpdater<Any>(settings) {
    private val updateLock = ReentrantLock()

    override fun updateMetadata(): Any {
        // Skip when another update is already running
        if (!updateLock.tryLock()) return Any()
        try {
            rawUpdateMetadata()
        } finally {
            updateLock.unlock()
        }
        return Any()
    }

    /**
     * Bypasses the lock, and calls each nested updater synchronously rather than through its
     * background path.
     */
    fun rawUpdateMetadata() {
        metadataUpdaters.forEach { it.updateMetadata() }

        settings.packages.apply {
            (enabledPackages() + enabledAdditionalSupport())
                .filterIsInstance<HasMetadataUpdater>()
                .mapNotNull { it.metadataUpdater }
                .forEach { it.updateMetadata() }
        }
    }

    override val processName: String = "Fetching Laravel Project Metadata"
}
