/*
 * Resolves a config-file array key to the places that use the full config key. That key is the
 * file's prefix plus the literal's nested key path, and each usage the config service returns
 * becomes a ConfigKeyUsageSymbol.
 */
package com.selvotec.plugin.extension.symbols.config

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getContentTextRange
import com.selvotec.plugin.common.helpers.getLocalArrayFullKeyValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class ConfigKeyUsageReference(private val literal: StringLiteralExpression) : PsiSymbolReference {
    override fun getElement(): StringLiteralExpression = literal
    /**
     * The range covers only the string content, so the quotes are not part of the reference.
     */
    override fun getRangeInElement(): TextRange = literal.getContentTextRange()

    override fun resolveReference(): Collection<Symbol> {
        val settings = LaravelIdeaSettings.getInstance(literal.project)
        val config = settings.config
        // Each missing piece (no backing file, no prefix for this file, no key path) yields an
        // empty list rather than null.
        val filePath = literal.containingFile?.virtualFile ?: return emptyList()
        val prefix = config.getConfigFilePrefix(filePath) ?: return emptyList()
        val keyValue = literal.getLocalArrayFullKeyValue() ?: return emptyList()

        val configKey = prefix + keyValue
        return settings.config.getConfigKeyUsages(configKey).map { ConfigKeyUsageSymbol(it.element, it.filePath) }
    }
}
