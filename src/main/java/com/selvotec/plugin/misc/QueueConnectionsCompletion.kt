/*
 * Configures the shared config-root completion with the queue.connections prefix.
 */
package com.selvotec.plugin.misc

class QueueConnectionsCompletion : ConfigRootBasedCompletion(
    prefix = "queue.connections"
)
