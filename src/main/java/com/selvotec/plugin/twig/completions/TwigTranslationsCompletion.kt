/*
 * Completes translation keys inside Twig string literals and navigates from a key to its
 * declarations. Both directions go through the translation settings component, which also receives
 * the settings object.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.jetbrains.twig.TwigTokenTypes
import com.selvotec.plugin.translation.completion.TranslationKeyLookup
import com.selvotec.plugin.twig.TwigCompletionContext

class TwigTranslationsCompletion : TwigCompletion {
    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        // Use the same quote character as the surrounding string literal
        val char =
            if (context.element.prevSibling.elementType == TwigTokenTypes.SINGLE_QUOTE) '\'' else '"'
        // Each entry pairs a translation key with its main translation text; the detected quote
        // char is passed to every lookup along with them.
        context.settings.translation.getAllKeysWithMainTranslation(context.settings).forEach {
            set.addElement(TranslationKeyLookup(it.key, it.value, char))
        }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement> {
        // Every declaration found for the element's text is mapped to its PSI element, and an
        // unknown key gives an empty array rather than null.
        return context.settings.translation.getKeyDeclarations(context.element.text, context.settings).map {
            it.element
        }.toTypedArray()
    }

    companion object {
        val INSTANCE = TwigTranslationsCompletion()
    }
}
