/*
 * Attaches a TranslationKeyUsageReference to a string literal that is the key of an array entry,
 * in a file whose in-project path contains a lang folder. It returns null in every other case.
 */
package com.selvotec.plugin.extension.symbols.translation

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.psi.PsiFileSystemItem
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.symbols.StringLiteralSymbolReferences

class TranslationKeyReferences : StringLiteralSymbolReferences {
    override fun getReferences(
        settings: LaravelIdeaSettings,
        literal: StringLiteralExpression,
    ): Collection<PsiSymbolReference>? {
        val parent = literal.parent?.parent as? ArrayHashElement ?: return null
        if (parent.key != literal)
            return null

        val filePath = settings.getInProjectPath(literal.containingFile as PsiFileSystemItem) ?: return null
        // The leading slash lets a path that starts with the folder, such as lang/en/messages.php,
        // match too; without it only nested lang folders would.
        if ("/$filePath".contains("/lang/").not())
            return null

        return listOf(TranslationKeyUsageReference(literal))
    }
}
