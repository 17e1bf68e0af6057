/*
 * Combines several table maps, each tagged with a priority, and searches them in ascending
 * priority order, returning the first hit. Lookups either compare full names ignoring case or
 * compare only the table part. findTable picks between the two based on whether the query names a
 * schema.
 */
package com.selvotec.plugin.eloquent.database.models

class DatabaseTables private constructor(listOfTableMaps: List<PrioritizedTables>) {
    /**
     * Lower numbers are searched first. sortedBy is stable, so maps with equal priority keep their
     * order, with the left operand of plus first.
     */
    private val tableMaps: List<PrioritizedTables> = listOfTableMaps.sortedBy { it.priority }

    fun findByTableName(table: String): DatabaseTable? {
        return this.findByTableName(DatabaseTableName.create(table))
    }

    fun findByTableName(tableName: DatabaseTableName): DatabaseTable? {
        tableMaps.forEach {
            // Within one map, when several schemas share the table name, the first entry in the
            // map's iteration order wins.
            val entry = it.tables.entries.firstOrNull { entry -> entry.key.equalsByTable(tableName) }?.value

            if (entry != null) {
                return entry
            }
        }
        return null
    }

    fun get(tableName: DatabaseTableName): DatabaseTable? {
        tableMaps.forEach {
            // This is an exact key lookup, so the schema must also match, ignoring case.
            val entry = it.tables.get(tableName)

            if (entry != null) {
                return entry
            }
        }

        return null
    }

    fun getAllTables(): List<DatabaseTable> {
        // A table present in several maps appears once per map.
        return tableMaps.flatMap { it.tables.values }
    }

    fun isNotEmpty(): Boolean {
        return tableMaps.any { it.tables.isNotEmpty() }
    }

    fun findTable(name: String): DatabaseTable? {
        val queryTableName: DatabaseTableName = DatabaseTableName.create(name)

        // Table without schema
        if (queryTableName.schemaIsEmpty()) {
            return findByTableName(queryTableName)
        }

        // Table schema.name
        var table: DatabaseTable? = this.get(queryTableName)
        if (table != null) {
            return table
        }

        // Table name from schema
        table = this.get(queryTableName.withoutSchema())
        // This is the fallback: public.users finds a key users that has no schema, but never a key
        // other.users.
        if (table != null) {
            return table
        }

        return null
    }

    operator fun plus(other: DatabaseTables): DatabaseTables {
        return DatabaseTables(tableMaps + other.tableMaps)
    }

    private class PrioritizedTables(val priority: Int, val tables: Map<DatabaseTableName, DatabaseTable>)

    companion object {
        // Priorities by storage
        const val CONNECTION_PROJECT_TABLES = 10
        const val MIGRATIONS_PROJECT_TABLES = 20
        const val MIGRATIONS_VENDOR_TABLES = 30
        const val CONNECTION_VENDOR_TABLES = 40

        fun create(priority: Int, tables: Map<DatabaseTableName, DatabaseTable>): DatabaseTables {
            return DatabaseTables(listOf(PrioritizedTables(priority, tables)))
        }
    }
}
