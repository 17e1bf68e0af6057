/*
 * Holds one table's name, fields and foreign keys; getFieldByName returns the first field whose
 * name matches exactly, or null.
 */
package com.selvotec.plugin.eloquent.database.models

/**
 * Representation of table from migration or connection
 */
data class DatabaseTable(val name: DatabaseTableName, val fields: Collection<DatabaseTableField>, val foreignKeys: Collection<TableForeignKey> = emptyList()) {
    fun getFieldByName(name: String): DatabaseTableField? {
        return fields.firstOrNull {
            it.name == name
        }
    }
}
