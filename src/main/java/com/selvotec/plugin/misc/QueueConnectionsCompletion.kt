package com.selvotec.plugin.misc

class QueueConnectionsCompletion : ConfigRootBasedCompletion(
    baseConfigKey = "queue.connections"
)
