/*
 * Finds translation keys used in code by replaying completion on the literal. Each
 * TranslationCompletion offered becomes a TranslationKeyReference keyed by transformBack of the
 * literal's contents. The dynamically configured completion is consulted only when the built-in
 * one offered nothing at all, and an empty result is turned into null.
 */
package com.selvotec.plugin.extension.symbols.translation

import com.intellij.model.psi.PsiSymbolReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.symbols.StringLiteralSymbolReferences
import com.selvotec.plugin.translation.Translation
import com.selvotec.plugin.translation.completion.TranslationCompletion

class TranslationKeyUsageReferences : StringLiteralSymbolReferences {
    override fun getReferences(
        settings: LaravelIdeaSettings,
        literal: StringLiteralExpression,
    ): Collection<PsiSymbolReference>? {
        return buildList {
            val completion = Translation.completion
            var found = false
            completion.processCompletions(literal) { _, value ->
                found = true
                if (value is TranslationCompletion)
                    // The key handed on is what transformBack returns for the literal's contents,
                    // not the raw contents.
                    add(TranslationKeyReference(literal, value.transformBack(literal.contents)))
            }

            // Fall back to dynamically configured completions
            if (!found) {
                LaravelIdeaSettings.getInstance(literal.project).dynamicConfig.completion.completion.processCompletions(literal) { _, value ->
                    if (value is TranslationCompletion)
                        add(TranslationKeyReference(literal, value.transformBack(literal.contents)))
                }
            }
        }.ifEmpty { null }
    }
}
