/*
 * Reference whose resolve targets and completion variants both come from a CompletionData source
 * for a given context. A transformer maps stored strings to displayed text and back, and the
 * lookup factory turns each displayed string into a completion item.
 */
package com.selvotec.plugin.common.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

open class CommonReference(
    private val context: CompletionContext,
    target: CompletionTarget,
    range: TextRange,
    private val data: CompletionData,
    private val transformer: CompletionStringTransformer = EmptyCompletionStringTransformer,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : RangedReference(target, range) {
    override fun resolve(): PsiElement? {
        // The text inside range is converted back to its stored form before lookup; only the first
        // goto target is used, and null is returned when there is none.
        return data.getGotoTargets(transformer.transformBack(target.getString(range)), context)?.firstOrNull()
    }

    /**
     * Canonical text is the data source's name, not the referenced string.
     */
    override fun getCanonicalText(): String = data.name

    override fun getVariants(): Array<Any> {
        return transformer.transform(data.getStrings(context), target, range)
            .map { lookupElementFactory.create(it, target) }
            .toTypedArray()
    }
}
