/*
 * Completes database connection names from the keys under database.connections.
 */
package com.selvotec.plugin.misc

class DatabaseConnectionsCompletion : ConfigRootBasedCompletion("database.connections")
