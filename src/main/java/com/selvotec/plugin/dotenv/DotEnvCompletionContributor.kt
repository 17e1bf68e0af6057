/*
 * Registers basic completion in .env files, with one provider for positions inside a value and
 * another for positions inside a key, each only when the plugin's base condition holds. The same
 * object also answers go-to-declaration by handing every non-null source element to the values
 * provider. That one values provider instance is therefore shared between completion and
 * navigation.
 */
package com.selvotec.plugin.dotenv

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import ru.adelf.idea.dotenv.DotEnvLanguage
import ru.adelf.idea.dotenv.psi.DotEnvKey
import ru.adelf.idea.dotenv.psi.DotEnvValue

class DotEnvCompletionContributor: CompletionContributor(), GotoDeclarationHandler {
    private val dotEnvValuesCompletionProvider = DotEnvValuesCompletionProvider()
    private val dotEnvKeysCompletionProvider = DotEnvKeysCompletionProvider()

    init {
        extend(CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withParent(DotEnvValue::class.java)
                .withLanguage(DotEnvLanguage.INSTANCE),
            dotEnvValuesCompletionProvider)

        extend(CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withParent(DotEnvKey::class.java)
                .withLanguage(DotEnvLanguage.INSTANCE),
            dotEnvKeysCompletionProvider)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        // With no element at the caret there is nothing to resolve, so no targets are returned.
        if (sourceElement == null) {
            return null
        }
        return dotEnvValuesCompletionProvider.getGotoTargets(sourceElement)
    }
}
