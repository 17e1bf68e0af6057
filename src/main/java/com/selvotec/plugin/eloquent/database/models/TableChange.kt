/*
 * Describes changes to one table: added fields, field renames and removals, an optional new name,
 * a drop flag and foreign keys, with each list wrapped in ListWithEquals.
 */
package com.selvotec.plugin.eloquent.database.models

import com.selvotec.plugin.common.ListWithEquals

data class TableChange(
    val name: DatabaseTableName,
    val fields: ListWithEquals<DatabaseTableField>,
    val renames: ListWithEquals<TableFieldRename>,
    val removes: ListWithEquals<TableFieldRemove>,
    val newName: DatabaseTableName?,
    val dropped: Boolean,
    val foreignKeys: ListWithEquals<TableForeignKey>,
) {
    companion object {
        /**
         * Builds a change from plain lists and defaults everything but the name to empty, not
         * renamed and not dropped, so callers pass only what they change.
         */
        fun create(
            name: DatabaseTableName,
            fields: List<DatabaseTableField> = emptyList(),
            renames: List<TableFieldRename> = emptyList(),
            removes: List<TableFieldRemove> = emptyList(),
            newName: DatabaseTableName? = null,
            dropped: Boolean = false,
            foreignKeys: List<TableForeignKey> = emptyList(),
        ) = TableChange(
            name,
            ListWithEquals.create(fields),
            ListWithEquals.create(renames),
            ListWithEquals.create(removes),
            newName,
            dropped,
            ListWithEquals.create(foreignKeys),
        )
    }
}
