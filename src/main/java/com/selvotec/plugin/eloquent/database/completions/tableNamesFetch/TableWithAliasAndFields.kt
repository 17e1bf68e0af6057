/*
 * An aliased table whose columns are fixed at construction, as for a sub-query, so getFields
 * ignores the database tables.
 */
package com.selvotec.plugin.eloquent.database.completions.tableNamesFetch

import com.selvotec.plugin.eloquent.database.models.DatabaseTables

class TableWithAliasAndFields(
    alias: String,
    private val fields: Set<String>,
) : TableWithAlias(alias) {
    override fun getFields(tables: DatabaseTables): Set<String> = fields
}
