/*
 * Offers completions for a string literal from the table or model named by the call's first
 * argument. It does so only inside a class that uses the has-many-deep HasRelationships trait.
 * Candidates come from wrapping that argument as a RelationReferenceWrapper, which also receives
 * the duplicate finder.
 */
package com.selvotec.plugin.packages.has_many_deep

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions

class HasManyDeepIntermediateFieldCompletions(
    private val duplicateFinder: DuplicateFinder = ArrayValuesDuplicateFinder.INSTANCE,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        if (!HasManyDeepUtils.hasRequiredTrait(target.element)) {
            return
        }

        // A call with no first argument yields no completions. An argument that names no known
        // model or table becomes the EMPTY wrapper.
        val parameter = context.getParameter(0)
            ?: return

        val tables = DatabaseCompletions.getProjectTables(context.settings)
        val reference = HasManyDeepUtils.referenceWrapper(parameter, context.project, tables)
        set.addAllElements(reference.lookupItems(target, lookupElementFactory, duplicateFinder))
    }
}
