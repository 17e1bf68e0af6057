/*
 * Resolves a key in a translation file to code that uses the full translation key. The file's key
 * prefix from translationsFetch plus the literal's nested key path form that key, and each usage
 * the translation service reports becomes a TranslationKeyUsageSymbol.
 */
package com.selvotec.plugin.extension.symbols.translation

import com.intellij.codeInsight.highlighting.PsiHighlightedReference
import com.intellij.model.Symbol
import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getContentTextRange
import com.selvotec.plugin.common.helpers.getLocalArrayFullKeyValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class TranslationKeyUsageReference(private val literal: StringLiteralExpression) : PsiHighlightedReference {
    override fun getElement(): StringLiteralExpression = literal
    override fun getRangeInElement(): TextRange = literal.getContentTextRange()

    override fun resolveReference(): Collection<Symbol> {
        val settings = LaravelIdeaSettings.getInstance(literal.project)
        val translationsFetch = settings.translationsFetch
        // An empty list results when the literal has no backing file, translationsFetch has no
        // info or prefix for that file, or no key path can be built.
        val filePath = literal.containingFile?.virtualFile ?: return emptyList()
        val prefix = translationsFetch.getFileInfo(filePath)?.keyPrefix ?: return emptyList()
        val keyValue = literal.getLocalArrayFullKeyValue() ?: return emptyList()

        val configKey = prefix + keyValue
        // The settings object is passed along with the key, as in TranslationKeyReference's
        // declaration lookup.
        return settings.translation.getTranslationKeyUsages(configKey, settings).map { TranslationKeyUsageSymbol(it.element, it.filePath) }
    }
}
