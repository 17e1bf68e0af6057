/*
 * Offers the project's database table names as string completions, taking the tables from
 * DatabaseCompletions and choosing their display form from a settings value. complete hands off to
 * the companion's getCompletions, which renders each table name with or without its schema,
 * removes duplicates and wraps each string in a SimpleLookup.
 */
package com.selvotec.plugin.eloquent.database.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class DatabaseTableCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        set.addAllElements(getCompletions(context.settings))
    }

    companion object {
        const val COMPLETE_ONLY_TABLES = "only_tables"
        const val COMPLETE_ONLY_TABLES_WITH_SCHEMA = "only_tables_with_schema"
        const val COMPLETE_BOTH = "both"

        fun getCompletions(settings: LaravelIdeaSettings): List<SimpleLookup> {
            val allTables = DatabaseCompletions.getProjectTables(settings).getAllTables().map { it.name }

            // Any style value other than the two matched below, including COMPLETE_ONLY_TABLES,
            // falls to the schema-free branch.
            return when (settings.state.databaseTableCompletionStyle) {
                // Both forms are listed, so each table can give two entries. The later distinct
                // merges them when the two strings are equal, and it also merges equal names from
                // different tables.
                COMPLETE_BOTH -> allTables.map { it.toString() } + allTables.map { it.withoutSchema().toString() }
                COMPLETE_ONLY_TABLES_WITH_SCHEMA -> allTables.map { it.toString() }
                else -> allTables.map { it.withoutSchema().toString() }
            }.distinct().map { SimpleLookup(it) }
        }
    }
}
