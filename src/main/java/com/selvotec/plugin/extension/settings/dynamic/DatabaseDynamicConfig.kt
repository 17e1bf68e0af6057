/*
 * Holds per-project database settings: a string-keyed table of handlers that turn a schema-builder
 * method call into table fields and renames, plus sets of schema locations. Each handler first
 * resolves a column name from the call's static string arguments. It then lets a
 * MigrationMethodMeta, built from the chained calls, record the field.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.templates.Template
import com.selvotec.plugin.eloquent.database.migrations.MigrationMethodMeta
import com.selvotec.plugin.eloquent.database.models.DatabaseTableField
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.eloquent.database.models.TableFieldRename

class DatabaseDynamicConfig {
    interface ColumnMigrationMethod {
        fun addField(method: MethodReference, calls: List<MethodReference>, fields: MutableList<DatabaseTableField>, renames: MutableList<TableFieldRename>)
    }

    val columnMigrationMethods = mutableMapOf<String, ColumnMigrationMethod>()
    class SingleColumnMigrationMethod(
            private val type: DatabaseTableFieldType,
            private val nameParameterIndex: Int?,
            private val columnNameTemplate: String?,
            private val defaultName: String?,
    ) : ColumnMigrationMethod {
        override fun addField(method: MethodReference, calls: List<MethodReference>, fields: MutableList<DatabaseTableField>, renames: MutableList<TableFieldRename>) {
                (getNameFromIndex(method) ?: getNameFromTemplate(method) ?: return).let {
                    MigrationMethodMeta.createFromCalls(calls).add(fields, renames, it, type)
                }
        }

        private fun getNameFromIndex(method: MethodReference) =
                nameParameterIndex?.let { method.getParameter(it - 1)?.getStaticStringValue() }

        private fun getNameFromTemplate(method: MethodReference): String? {
            // With no template, defaultName itself is used as the template text.
            val template = (columnNameTemplate ?: defaultName) ?: return null
            // Any argument that isn't a static string makes this null, so no name is produced.
            val parameters = method.getParameterVariables() ?: return null

            // Besides PARAMETER_n, the template can use TYPE and DEFAULT_NAME, and DEFAULT_NAME is
            // empty when defaultName is null.
            return Template(template).getText(parameters + mapOf(
                    "TYPE" to type.name,
                    "DEFAULT_NAME" to (defaultName ?: ""),
            ))
        }
    }

    class MultipleColumnMigrationMethod(
            private val columns: List<Pair<String, DatabaseTableFieldType>>,
    ) : ColumnMigrationMethod {
        override fun addField(method: MethodReference, calls: List<MethodReference>, fields: MutableList<DatabaseTableField>, renames: MutableList<TableFieldRename>) =
                columns.forEach {
                    val template = Template(it.first)
                    // Since forEach is inline, this return exits addField itself, so a single
                    // non-static argument means no column is added at all.
                    val parameters = method.getParameterVariables() ?: return

                    template.getText(parameters + mapOf("TYPE" to it.second.name)).let { column ->
                        MigrationMethodMeta.createFromCalls(calls)
                                .add(fields, renames, column, it.second)
                    }
                }
    }

    var schemaDirectories: MutableSet<String> = mutableSetOf()
    var schemaFilePaths: MutableSet<String> = mutableSetOf()
}
