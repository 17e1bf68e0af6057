/*
 * Builds completion references for cast values by returning a single CastsValueReference made from
 * the target and the lookup element factory, which defaults to the shared simple factory instance.
 */
package com.selvotec.plugin.eloquent.completions

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.referenceProviders.references.CastsValueReference

class EloquentCastValueReferences(private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE): StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // The completion context is never read, so the list holds exactly one reference even when
        // no Eloquent model can be resolved.
        return listOf(CastsValueReference(target, lookupElementFactory))
    }
}
