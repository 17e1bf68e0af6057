/*
 * Holds one column's name and type string for a multi-column method.
 */
package com.selvotec.plugin.extension.customConfig.models.database

data class ColumnMigrationMethodsColumn(val name: String, val type: String)
