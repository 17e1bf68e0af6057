/*
 * Supplies string completion for one data source: strings from the data pass through the
 * transformer, each becomes a lookup element through the factory, and all are added to the result
 * set. Navigation runs the other way.
 */
package com.selvotec.plugin.common.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

open class CommonStringCompletion(
    private val data: CompletionData,
    private val transformer: CompletionStringTransformer = EmptyCompletionStringTransformer,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        set.addAllElements(
            transformer.transform(data.getStrings(context), target).map {
                lookupElementFactory.create(it, target)
            }
        )
    }

    /**
     * The target's text is mapped back through transformBack before the data resolves it. The
     * interface's default transformBack returns the text unchanged.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? =
        data.getGotoTargets(transformer.transformBack(target.contents), context)
}
