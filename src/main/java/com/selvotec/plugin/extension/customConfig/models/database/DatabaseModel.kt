/*
 * Applies the database section of a custom config. It passes the column migration methods to the
 * shared register helper, then adds the resolved schema directories and file paths to the dynamic
 * database config.
 */
package com.selvotec.plugin.extension.customConfig.models.database

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class DatabaseModel: DynamicConfigRegistrar {
    var columnMigrationMethods: List<ColumnMigrationMethodsModel> = listOf()
    var schemaDirectories = setOf<String>()
    var schemaFilePaths = setOf<String>()

    override fun register(context: RegistrarContext) {
        register(columnMigrationMethods, context)

        // Paths for which calculatePath returns null are dropped.
        context.dynamicConfig.database.schemaDirectories.addAll(schemaDirectories.mapNotNull { context.calculatePath(it) })
        context.dynamicConfig.database.schemaFilePaths.addAll(schemaFilePaths.mapNotNull { context.calculatePath(it) })
    }
}
