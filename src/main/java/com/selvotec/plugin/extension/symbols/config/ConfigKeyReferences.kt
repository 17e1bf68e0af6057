/*
 * Attaches a config-key usage reference to a string literal that is the key of an array entry.
 * This happens only when the file sits under the configured config directory or the config service
 * knows a key prefix for it. Otherwise it returns null, so no reference is attached.
 */
package com.selvotec.plugin.extension.symbols.config

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.psi.PsiFileSystemItem
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.symbols.StringLiteralSymbolReferences

class ConfigKeyReferences : StringLiteralSymbolReferences {
    override fun getReferences(
        settings: LaravelIdeaSettings,
        literal: StringLiteralExpression,
    ): Collection<PsiSymbolReference>? {
        // The literal's grandparent must be the hash element and the literal must be its key, so
        // in 'debug' => 'true' only 'debug' qualifies.
        val parent = literal.parent?.parent as? ArrayHashElement ?: return null
        if (parent.key != literal)
            return null

        val filePath = settings.getInProjectPath(literal.containingFile as PsiFileSystemItem) ?: return null
        // The trailing slash stops a sibling folder whose name merely starts with the config
        // directory name from matching.
        if (filePath.startsWith(settings.state.configDirectory + "/"))
            return listOf(ConfigKeyUsageReference(literal))

        settings.config.getConfigFilePrefix(filePath)
            ?: return null

        return listOf(ConfigKeyUsageReference(literal))
    }
}
