/*
 * Exposes an optional metadata updater that MultiMetadataUpdater collects from enabled packages.
 */
package com.selvotec.plugin.extension.settings.metadata

interface HasMetadataUpdater {
    val metadataUpdater: MetadataUpdater<*>?
}
