/*
 * Supplies completion and go-to targets for translation keys in string literals. complete reads
 * every key with its main translation from the project's translation settings and passes them
 * through the transformer. It then wraps each one so that display and lookup string come from the
 * lookup element factory. getGotoTargets maps the literal's contents back through the transformer
 * before asking the settings for declarations of that key.
 */
package com.selvotec.plugin.translation.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

// Completes translation keys with their main translation; the insert handler factory's lookup adds its insert handling after the main lookup's
class TranslationCompletion(
    private val lookupElementFactory: StringLiteralLookupElementFactory = TranslationKeysStringCompletionFactory,
    private val insertHandlerFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val transformer: CompletionStringTransformer = EmptyCompletionStringTransformer,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val strings = context.settings.translation.getAllKeysWithMainTranslation(context.settings).map { CompletionString(it.key, it.value) }

        // Each item pairs two lookups built from the same string, one from each factory.
        set.addAllElements(transformer.transform(strings, target).map {
            TranslationLookup(lookupElementFactory.create(it, target), insertHandlerFactory.create(it, target))
        })
    }

    /**
     * Gives null rather than an empty list when the key has no declaration.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? =
        context.settings.translation.getKeyDeclarations(transformBack(target.contents), context.settings)
            .map { it.element }
            .ifEmpty { null }

    fun transformBack(s: String): String = transformer.transformBack(s)

    private class TranslationLookup(private val lookup: LookupElement, private val insertHandler: LookupElement) : LookupElement() {
        override fun getLookupString(): String = lookup.lookupString
        override fun isCaseSensitive(): Boolean = lookup.isCaseSensitive
        override fun renderElement(presentation: LookupElementPresentation) = lookup.renderElement(presentation)
        // The main lookup inserts first, and then the second factory's lookup runs its handler on
        // the same insertion context.
        override fun handleInsert(context: InsertionContext) {
            lookup.handleInsert(context)
            insertHandler.handleInsert(context)
        }
    }

    companion object {
        /**
         * Uses the defaults: the key lookup, SimpleLookupElementFactory's insert handling and no
         * transformation. Translation.completion uses this instance.
         */
        val INSTANCE = TranslationCompletion()
    }
}
