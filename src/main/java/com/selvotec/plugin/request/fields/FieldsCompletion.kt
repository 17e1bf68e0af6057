/*
 * Shared contract for field completion providers. `complete` adds field names to the result set,
 * by default through `SimpleLookupElementFactory.INSTANCE`, and `getGotoTargets` returns the
 * declaring elements, or null when none apply.
 */
package com.selvotec.plugin.request.fields

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

interface FieldsCompletion {
    fun complete(
        context: RequestCompletionContext,
        set: CompletionResultSet,
        lookupFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
    )

    fun getGotoTargets(context: RequestCompletionContext): List<PsiElement>?
}
