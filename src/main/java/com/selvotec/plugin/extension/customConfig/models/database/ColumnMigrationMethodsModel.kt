/*
 * Turns one configured column migration method into an entry in the dynamic database config, keyed
 * by the lowercased method name. With no columns it stores a single-column description built from
 * the type, parameter index, template and default name fields. With columns it stores a
 * multiple-column description in which each column's type string is mapped to a
 * DatabaseTableFieldType.
 */
package com.selvotec.plugin.extension.customConfig.models.database

import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.dynamic.DatabaseDynamicConfig

class ColumnMigrationMethodsModel: DynamicConfigRegistrar {
    var name: String = ""
    var type = "other"
    var nameParameterIndex: Int? = null
    var columnNameTemplate: String? = null
    var defaultName: String? = null
    var columns: List<ColumnMigrationMethodsColumn>? = null
        private set

    override fun register(context: RegistrarContext) {
        // An empty name registers nothing.
        if (name.isEmpty()) return

        // Copied to a local so the null check can smart-cast it.
        val cols = columns

        if (cols.isNullOrEmpty()) {
            // Lowercased keys mean that names differing only in case overwrite each other, and the
            // later registration wins.
            context.dynamicConfig.database.columnMigrationMethods[name.lowercase()] = DatabaseDynamicConfig.SingleColumnMigrationMethod(
                type = getDatabaseType(type),
                nameParameterIndex = nameParameterIndex,
                columnNameTemplate = columnNameTemplate,
                defaultName = defaultName,
            )
        } else {
            context.dynamicConfig.database.columnMigrationMethods[name.lowercase()] = DatabaseDynamicConfig.MultipleColumnMigrationMethod(
                columns = cols.map { Pair(it.name, getDatabaseType(it.type)) }.toList(),
            )
        }
    }

    /**
     * Matching is case-sensitive, so "String" or any unlisted value maps to OTHER.
     */
    private fun getDatabaseType(type: String) = when (type) {
        "string" -> DatabaseTableFieldType.STRING
        "float" -> DatabaseTableFieldType.FLOAT
        "integer" -> DatabaseTableFieldType.INT
        "boolean" -> DatabaseTableFieldType.BOOLEAN
        "timestamp" -> DatabaseTableFieldType.TIMESTAMP
        "array" -> DatabaseTableFieldType.ARRAY
        else -> DatabaseTableFieldType.OTHER
    }
}
