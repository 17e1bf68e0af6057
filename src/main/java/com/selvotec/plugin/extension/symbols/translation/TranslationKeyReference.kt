/*
 * Links a string literal holding a translation key to that key's declarations. The translation
 * service supplies them, and each becomes a TranslationKeySymbol carrying the declared value and
 * file path.
 */
package com.selvotec.plugin.extension.symbols.translation

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getContentTextRange
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * The key arrives already derived (TranslationKeyUsageReferences obtains it from transformBack),
 * so it can differ from the literal's contents.
 */
class TranslationKeyReference(private val literal: StringLiteralExpression, private val key: String) :
    PsiSymbolReference {
    override fun getElement(): StringLiteralExpression = literal
    override fun getRangeInElement(): TextRange = literal.getContentTextRange()

    override fun resolveReference(): Collection<Symbol> {
        val settings = LaravelIdeaSettings.getInstance(literal.project)
        return settings.translation.getKeyDeclarations(key, settings).map {
            TranslationKeySymbol(it.element, it.value, it.filePath)
        }
    }
}
