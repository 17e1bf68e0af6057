/*
 * Collects table metadata from the IDE database connections stored in DatabaseSettings. It
 * converts each column into a DatabaseTableField and each foreign key into the plugin's model.
 * Tables are split into a project group and a vendor group by schema name. The two groups are then
 * wrapped as DatabaseTables, created with 10 and 40 respectively, and joined with plus. Progress
 * text is set once, and cancellation is checked before each table.
 */
package com.selvotec.plugin.eloquent.database.source

import com.intellij.database.model.DasColumn
import com.intellij.database.model.DasForeignKey
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DasUtil
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.eloquent.database.DatabaseTablesFetcher
import com.selvotec.plugin.eloquent.database.models.DatabaseTableField
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.eloquent.database.models.TableChange
import com.selvotec.plugin.eloquent.database.models.TableChanges
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class DatabaseFromConnectionTablesFetcher(
    private val project: Project
) : DatabaseTablesFetcher {
    override fun getTables(reporter: ProgressTextReporter): DatabaseTables {
        reporter.updateText("Fetching tables")
        val settings = LaravelIdeaSettings.getInstance(project)
        val databaseSettings = DatabaseSettings.getInstance(project)
        val mainTables = ArrayList<TableChange>()
        val otherTables = ArrayList<TableChange>()
        // Tables from these schemas go to the vendor group
        val internalSchemaNames = arrayOf(
            "sys",
            "information_schema",
            "performance_schema",
            "pg_catalog"
        ).toList()

        // No stored settings or ids gives empty results. An id whose data source no longer exists
        // is skipped.
        for (ds in databaseSettings?.databaseSourceIds.orEmpty()) {
            val database = DbPsiFacade.getInstance(project)
                .findDataSource(ds)
                ?: continue
            for (table in DasUtil.getTables(database)) {
                // Checked per table, so a large schema can be abandoned partway through.
                checkProcessCancelled()
                val fields = DasUtil.getColumns(table).map { column -> column.toTableField(settings) }.toList()
                // Foreign keys that getTableForeignKey maps to null are dropped.
                val foreignKeys = DasUtil.getForeignKeys(table).mapNotNull(::getTableForeignKey)
                val schemaName = DasUtil.getSchema(table)
                // The schema name is lowercased before the check, so "PG_CATALOG" also lands in
                // the vendor group.
                val tablesList = if (schemaName.lowercase() in internalSchemaNames) otherTables else mainTables
                tablesList.add(
                    TableChange.create(
                        DatabaseTableName.create(schemaName, table.name),
                        fields = fields,
                        foreignKeys = foreignKeys
                    )
                )
            }
        }
        val tables = TableChanges(mainTables, otherTables)
        // The project group is created with 10 and the vendor group with 40, and the two are
        // combined into a single result.
        return DatabaseTables.create(
            10,
            tables.projectTables
        ).plus(
            DatabaseTables.create(
                40,
                tables.vendorTables
            )
        )
    }

    private fun DasColumn.toTableField(settings: LaravelIdeaSettings): DatabaseTableField {
        val fieldName = name
        // The DAS type is converted to a data type, and getFieldTypeFromString then maps it using
        // the plugin settings.
        val fieldType = dasType.toDataType()
        // nullable is the inverse of isNotNull, so a NOT NULL column gives nullable = false. The
        // column comment is passed through unchanged.
        return DatabaseTableField(
            name = fieldName,
            type = getFieldTypeFromString(fieldType, settings),
            nullable = !isNotNull,
            comment = comment
        )
    }
}
