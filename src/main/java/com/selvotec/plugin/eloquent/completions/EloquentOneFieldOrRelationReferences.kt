/*
 * Produces references for a string literal that may name either one field or one relation of an
 * Eloquent model. After the base class resolves the wrapper, all work goes to the literal
 * references provider, which defaults to EloquentLiteralReferencesProvider.DEFAULT and gets the
 * duplicate finder and lookup factory as given.
 */
package com.selvotec.plugin.eloquent.completions

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentOneFieldOrRelationReferences(
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
    private val referencesProvider: EloquentLiteralReferencesProvider = EloquentLiteralReferencesProvider.DEFAULT,
): EloquentInfoStringReferences(wrapperFactory) {
    override fun references(wrapper: EloquentInfoWrapper, target: CompletionTarget): List<PsiReference> {
        return referencesProvider.getOneFieldOrRelationReferences(target, wrapper, duplicateFinder, lookupElementFactory)
    }
}
