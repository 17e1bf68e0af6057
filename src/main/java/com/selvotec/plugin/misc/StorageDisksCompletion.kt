package com.selvotec.plugin.misc

class StorageDisksCompletion : ConfigRootBasedCompletion(
    baseConfigKey = "filesystems.disks"
)
