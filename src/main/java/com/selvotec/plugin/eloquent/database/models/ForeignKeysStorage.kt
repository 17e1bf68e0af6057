/*
 * Keeps, per table, the foreign keys that involve it. Entries with own set are that table's
 * columns pointing elsewhere, and entries with own unset mirror them on the referenced table.
 * processFieldNames infers keys from column names and writes both sides. processRename rewrites
 * references so that both sides follow a table rename.
 */
package com.selvotec.plugin.eloquent.database.models

import com.selvotec.plugin.common.getTableNameFromField

internal class ForeignKeysStorage : LinkedHashMap<DatabaseTableName, MutableList<TableForeignKey>>() {
    fun processRename(oldName: DatabaseTableName, newName: DatabaseTableName) {
        // Each table referenced by oldName's keys holds mirror keys pointing back at oldName. For
        // example, if users has a key into teams and users is renamed to accounts, the mirror key
        // stored under teams switches to accounts.
        val foreignKeyTablesToRename = this[oldName]?.map { it.table }?.distinct()
        foreignKeyTablesToRename?.forEach { table ->
            this[table]?.let { anotherTableKeys ->
                put(
                    table,
                    anotherTableKeys.map {
                        when (it.table) {
                            oldName -> it.cloneWithNewTable(newName)
                            else -> it
                        }
                    }.toMutableList()
                )
            }
        }

        // Removing before putting moves the entry to the end of the insertion order under newName,
        // and it replaces any list already stored there.
        this[oldName]?.let {
            remove(oldName)
            put(newName, it)
        }
    }

    /**
     * A candidate column ends in _id or starts with id_, is not yet an own key, and does not name
     * this table. If any candidate matches a stored table exactly, only exact matches are kept.
     * Otherwise each candidate falls back to the first stored table equal by equalsByTable, and
     * gets foreign column id.
     */
    fun processFieldNames(
        table: DatabaseTableName,
        fields: List<DatabaseTableField>,
        databaseTables: Map<DatabaseTableName, Map<String, DatabaseTableField>>
    ) {
        val declaredKeys = this[table] ?: mutableListOf()
        val names = fields.map { it.name }
        // Columns named like "<table>_id" or "id_<table>" that are not declared keys yet
        val foreignKeyCandidates = (names - declaredKeys
            .filter { it.own }
            .map { it.column }
            .toSet()
            )
            .filter { it.endsWith("_id") || it.startsWith("id_") }
            .map { it to DatabaseTableName.create(it.removeSuffix("_id").removePrefix("id_").getTableNameFromField()) }
            .filter { !table.equalsByTable(it.second) }

        // Prefer exact table matches, otherwise fall back to matching by table name only
        val finallyFoundKeys = (foreignKeyCandidates
            .filter { databaseTables.containsKey(it.second) }
            .takeIf { it.isNotEmpty() }
            ?: foreignKeyCandidates
                .mapNotNull { candidate -> databaseTables.keys.firstOrNull { it.equalsByTable(candidate.second) }?.let { candidate.first to it } }
            ).map {
                TableForeignKey(
                    own = true,
                    column = it.first,
                    table = it.second,
                    foreignColumn = "id"
                )
            }

        // Register the reverse key on the referenced table
        finallyFoundKeys.forEach { foreignKey ->
            getOrPut(foreignKey.table) { mutableListOf() }.add(
                TableForeignKey(
                    own = false,
                    column = foreignKey.foreignColumn,
                    table = table,
                    foreignColumn = foreignKey.column
                )
            )
        }

        // declaredKeys may already be the stored list, so this mutates it in place; the put below
        // matters only when the list was freshly created.
        declaredKeys.addAll(finallyFoundKeys)

        if (declaredKeys.isNotEmpty()) {
            put(table, declaredKeys)
        }
    }
}
