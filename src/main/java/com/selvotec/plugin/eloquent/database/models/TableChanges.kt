/*
 * Replays table changes in list order to work out each table's final fields and foreign keys.
 * getTables keeps a field map per table name plus a ForeignKeysStorage. For each change it applies
 * the drop, field additions, renames, removals, foreign keys and table rename. After the loop it
 * hands every table's fields to the storage and builds DatabaseTable values. TableChanges runs
 * this separately for project and vendor changes, again on every property read.
 */
package com.selvotec.plugin.eloquent.database.models

data class TableChanges(
    val projectChanges: List<TableChange>,
    val vendorChanges: List<TableChange> = emptyList(),
) {
    val projectTables: Map<DatabaseTableName, DatabaseTable> get() = getTables(projectChanges)
    val vendorTables: Map<DatabaseTableName, DatabaseTable> get() = getTables(vendorChanges)
}

internal fun getTables(tableChanges: List<TableChange>): Map<DatabaseTableName, DatabaseTable> {
    val databaseTables = mutableMapOf<DatabaseTableName, LinkedHashMap<String, DatabaseTableField>>()
    val foreignKeys = ForeignKeysStorage()

    for (tableChange in tableChanges) {
        if (tableChange.dropped) {
            databaseTables.remove(tableChange.name)
            foreignKeys.remove(tableChange.name)
            // Dropping a table also strips keys that point at it from every other table's list.
            foreignKeys.values.forEach { keys -> keys.removeAll { it.table == tableChange.name } }
            continue
        }

        databaseTables.putIfAbsent(tableChange.name, linkedMapOf())

        val fields = databaseTables.getValue(tableChange.name)

        for (field in tableChange.fields) {
            // A redefined field replaces the earlier one but keeps its original position, since
            // LinkedHashMap preserves insertion order.
            fields[field.name] = field
        }

        for (rename in tableChange.renames) {
            // Renames of unknown fields are skipped; a renamed field moves to the end unless the
            // new key already exists.
            if (fields.contains(rename.name)) {
                fields[rename.newName] = fields.getValue(rename.name).renamed(rename.newName)
                fields.remove(rename.name)
            }
        }

        for (remove in tableChange.removes) {
            fields.remove(remove.name)
        }

        // Each foreign key is recorded on the owning table and, reversed, on the referenced table
        for (foreignKey in tableChange.foreignKeys) {
            foreignKeys.getOrPut(tableChange.name) { mutableListOf() }.add(foreignKey)
            foreignKeys.getOrPut(foreignKey.table) { mutableListOf() }.add(
                TableForeignKey(
                    false,
                    foreignKey.foreignColumn,
                    tableChange.name,
                    foreignKey.column
                )
            )
        }

        if (tableChange.newName != null) {
            databaseTables.remove(tableChange.name)
            databaseTables[tableChange.newName] = fields
            foreignKeys.processRename(tableChange.name, tableChange.newName)
        }
    }

    for ((tableName, fields) in databaseTables) {
        foreignKeys.processFieldNames(tableName, fields.values.toList(), databaseTables)
    }

    return databaseTables.mapValues { (tableName, fields) ->
        DatabaseTable(tableName, fields.values.toList(), foreignKeys[tableName] ?: emptyList())
    }
}
