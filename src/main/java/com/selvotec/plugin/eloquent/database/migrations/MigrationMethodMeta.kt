/*
 * Collects the nullable, rename and comment modifiers from a chain of migration column calls and
 * turns them into table field records. createFromCalls builds one meta per chain. add then appends
 * a DatabaseTableField with the caller's name and type to the given list, plus a TableFieldRename
 * when renameTo was present.
 */
package com.selvotec.plugin.eloquent.database.migrations

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.database.models.DatabaseTableField
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.eloquent.database.models.TableFieldRename

class MigrationMethodMeta(
    private val nullable: Boolean,
    private val renameTo: String? = null,
    private val comment: String? = null,
) {
    fun add(
        fields: MutableList<DatabaseTableField>,
        renames: MutableList<TableFieldRename>,
        name: String,
        type: DatabaseTableFieldType
    ) {
        fields.add(
            DatabaseTableField(
                name = name,
                type = type,
                nullable = this.nullable,
                comment = comment
            )
        )
        if (renameTo !== null) {
            renames.add(
                TableFieldRename(
                    name = name,
                    newName = renameTo
                )
            )
        }
    }

    companion object {
        private val NULLABLE = MigrationMethodMeta(true)
        private val NOT_NULL = MigrationMethodMeta(false)
        /**
         * Call names are matched case-insensitively, and a later call with the same name overrides
         * an earlier one.
         */
        fun createFromCalls(calls: List<MethodReference>): MigrationMethodMeta {
            var nullable = false
            var name: String? = null
            var comment: String? = null
            for (call in calls) {
                val callName = call.name?.lowercase()
                if (callName == "renameto") {
                    name = call.parameters.firstOrNull()?.getStaticStringValue()
                }
                if (callName == "nullable") {
                    // nullable() with no argument means true. With an argument, only a static
                    // string value of "true" makes the field nullable.
                    nullable = if (call.parameters.isEmpty()) true else call.getParameter(0)?.getStaticStringValue() == "true"
                }
                if (callName == "comment") {
                    comment = call.getParameter(0)?.getStaticStringValue()
                }
            }

            // Without a rename or comment, one of the two shared instances is returned; sharing
            // them works because every property is a read-only val.
            if (name == null && comment == null) {
                return if (nullable) NULLABLE else NOT_NULL
            }

            return MigrationMethodMeta(nullable, name, comment)

        }
    }
}
