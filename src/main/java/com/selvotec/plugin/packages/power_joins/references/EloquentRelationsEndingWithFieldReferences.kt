/*
 * Resolves references for a string naming a chain of relations that ends in a field, handing the
 * work to the shared power-joins reference provider. The superclass is given the wrapper factory,
 * and this class only maps an already-built wrapper and target to references; every dependency has
 * a default, so it can be built with no arguments.
 */
package com.selvotec.plugin.packages.power_joins.references

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.completions.EloquentInfoStringReferences
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentRelationsEndingWithFieldReferences(
    wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val referencesProvider: PowerJoinLiteralReferencesProvider = PowerJoinLiteralReferencesProvider.DEFAULT,
) : EloquentInfoStringReferences(wrapperFactory) {
    /**
     * The lookup factory is passed through so the provider builds its lookup items with it.
     */
    override fun references(wrapper: EloquentInfoWrapper, target: CompletionTarget): List<PsiReference> {
        return referencesProvider.getDeepRelationsEndingInField(
            target,
            wrapper,
            lookupElementFactory
        )
    }
}
