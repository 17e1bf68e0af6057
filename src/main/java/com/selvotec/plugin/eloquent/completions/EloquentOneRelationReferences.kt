/*
 * Returns one EloquentRelationReference for literals that name a single relation, built from the
 * wrapper the base class resolved from the context.
 */
package com.selvotec.plugin.eloquent.completions

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.references.EloquentRelationReference
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentOneRelationReferences(
    wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
): EloquentInfoStringReferences(wrapperFactory) {

    override fun references(wrapper: EloquentInfoWrapper, target: CompletionTarget): List<PsiReference> {
        return listOf(EloquentRelationReference(target, wrapper, lookupElementFactory))
    }
}
