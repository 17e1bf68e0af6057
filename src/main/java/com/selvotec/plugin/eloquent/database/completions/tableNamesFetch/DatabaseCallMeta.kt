/*
 * Collects the tables and field names gathered from one database call; EMPTY signals nothing was
 * found.
 */
package com.selvotec.plugin.eloquent.database.completions.tableNamesFetch

class DatabaseCallMeta {
    val tables = mutableSetOf<TableWithAlias>()
    val fields = mutableSetOf<String>()

    companion object {
        val EMPTY = DatabaseCallMeta()
    }
}
