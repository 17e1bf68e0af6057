/*
 * Resolves string-literal references to Eloquent relations and fields. Each target and its
 * resolved EloquentInfoWrapper go to getDeepRelationsAndFieldsReferences on the injected provider,
 * which builds lookups with the injected factory. Only the wrapper factory reaches the
 * EloquentInfoStringReferences base, and the provider call matches EloquentRelationsReferences, so
 * both give identical references for identical input.
 */
package com.selvotec.plugin.eloquent.completions

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentRelationsWithFieldsReferences(
        wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
        private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
        private val referencesProvider: EloquentLiteralReferencesProvider = EloquentLiteralReferencesProvider.DEFAULT
) : EloquentInfoStringReferences(wrapperFactory) {
    override fun references(wrapper: EloquentInfoWrapper, target: CompletionTarget) =
        referencesProvider.getDeepRelationsAndFieldsReferences(target, wrapper, lookupElementFactory)
}
