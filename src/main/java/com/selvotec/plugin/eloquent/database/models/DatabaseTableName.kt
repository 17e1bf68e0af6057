/*
 * Holds a table name with an optional schema, parsed from text with backticks removed and
 * whitespace trimmed. An empty schema means none. Equality and hashing ignore letter case, while
 * equalsByTable compares only the table part.
 */
package com.selvotec.plugin.eloquent.database.models

class DatabaseTableName private constructor(private val schema: String, private val table: String) {
    fun schemaIsEmpty(): Boolean {
        return schema.isEmpty()
    }

    fun withoutSchema(): DatabaseTableName {
        return DatabaseTableName("", table)
    }

    fun equalsByTable(other: DatabaseTableName): Boolean {
        // The schema is ignored, so public.users matches other.users and plain users.
        return table.equals(other.table, true)
    }

    override fun toString(): String {
        return if (schemaIsEmpty()) table else "$schema.$table"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is DatabaseTableName) {
            return false
        }

        return this.schema.equals(other.schema, true) && this.table.equals(other.table, true)
    }

    override fun hashCode(): Int {
        // Both parts are lowercased before hashing, so names that are equal ignoring case get the
        // same hash.
        var result = schema.lowercase().hashCode()
        result = 31 * result + table.lowercase().hashCode()
        return result
    }

    companion object {
        fun create(tableName: String): DatabaseTableName {
            // The last dot splits schema from table: a.b.c gives schema a.b and table c, and
            // `db`.`users` gives schema db and table users.
            val dotIndex = tableName.lastIndexOf('.')

            return if (dotIndex >= 0) {
                val table = prepareName(tableName.substring(dotIndex + 1))
                val schema = prepareName(tableName.substring(0, dotIndex))

                if (table.isNotEmpty()) {
                    DatabaseTableName(schema, table)
                } else {
                    // Nothing after the dot: the part before it is the table name
                    DatabaseTableName("", schema)
                }
            } else {
                DatabaseTableName("", prepareName(tableName))
            }
        }

        fun create(schema: String, tableName: String): DatabaseTableName {
            return DatabaseTableName(prepareName(schema), prepareName(tableName))
        }

        private fun prepareName(name: String): String {
            return name.replace("`", "").trim()
        }
    }
}
