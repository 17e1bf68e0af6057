/*
 * Turns a database foreign key into a TableForeignKey only when it links exactly one column to one
 * referenced column and the referenced table has a name. Composite keys, or a key without a
 * referenced table name, give null.
 */
package com.selvotec.plugin.eloquent.database.source

import com.intellij.database.model.DasForeignKey
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName
import com.selvotec.plugin.eloquent.database.models.TableForeignKey

/** A single-column foreign key of a table, as the table's own key */
fun getTableForeignKey(foreignKey: DasForeignKey): TableForeignKey? {
    val columns = foreignKey.columnsRef
    val refColumns = foreignKey.refColumns
    if (columns.size() != 1 || refColumns.size() != 1) return null
    val refTableName = foreignKey.refTableName ?: return null
    return TableForeignKey(
        true,
        columns.names().first(),
        DatabaseTableName.create(foreignKey.refTableSchema ?: "", refTableName),
        refColumns.names().first(),
    )
}
