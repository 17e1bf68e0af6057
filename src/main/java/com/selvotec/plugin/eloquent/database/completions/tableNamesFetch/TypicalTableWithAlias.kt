/*
 * A table named by its real name under an alias; its fields are that table's column names, or
 * empty when the table is not found.
 */
package com.selvotec.plugin.eloquent.database.completions.tableNamesFetch

import com.selvotec.plugin.eloquent.database.models.DatabaseTables

class TypicalTableWithAlias(
    val name: String,
    alias: String,
) : TableWithAlias(alias) {
    override fun getFields(tables: DatabaseTables): Set<String> {
        val fields = tables.findTable(name)?.fields ?: return emptySet()
        return fields.map { it.name }.toSet()
    }
}
