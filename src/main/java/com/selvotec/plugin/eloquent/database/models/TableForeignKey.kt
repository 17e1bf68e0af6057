/*
 * Holds one foreign-key link; getTables stores reversed copies with own false on the referenced
 * table.
 */
package com.selvotec.plugin.eloquent.database.models

data class TableForeignKey(
    val own: Boolean,
    val column: String,
    val table: DatabaseTableName,
    val foreignColumn: String,
) {
    /**
     * Same key, only the table replaced.
     */
    fun cloneWithNewTable(newTable: DatabaseTableName): TableForeignKey {
        return TableForeignKey(own, column, newTable, foreignColumn)
    }
}
