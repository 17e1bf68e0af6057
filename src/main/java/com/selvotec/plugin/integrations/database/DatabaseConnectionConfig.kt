/*
 * Holds one named database connection's settings, where every field except name and driver is
 * optional and defaults to null.
 */
package com.selvotec.plugin.integrations.database

data class DatabaseConnectionConfig(
    val name: String,
    val driver: String,
    val hostname: String? = null,
    val port: String? = null,
    val database: String? = null,
    val username: String? = null,
    val password: String? = null,
) {
    /**
     * Returns a modified copy and leaves the receiver unchanged.
     */
    fun withDatabase(database: String): DatabaseConnectionConfig {
        return copy(database = database)
    }
}
