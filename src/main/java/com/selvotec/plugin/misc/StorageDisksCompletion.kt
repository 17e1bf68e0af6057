/*
 * Configures the shared config-root completion with the filesystems.disks prefix.
 */
package com.selvotec.plugin.misc

class StorageDisksCompletion : ConfigRootBasedCompletion(
    prefix = "filesystems.disks"
)
