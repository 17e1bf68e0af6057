/*
 * Offers the name of every table known for the project as a completion for string arguments in
 * adjacency-list calls.
 */
package com.selvotec.plugin.packages.adjacency_list.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions

class AdjacencyListTablesCompletion(
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
) : StringCompletion {
    /**
     * Each table name is turned into a string and passed with the target to the lookup factory,
     * giving one element per table; an empty table list adds nothing.
     */
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        DatabaseCompletions.getProjectTables(context.settings)
            .getAllTables()
            .forEach { table ->
                set.addElement(lookupElementFactory.create(table.name.toString(), target))
            }
    }
}
