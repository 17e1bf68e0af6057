/*
 * Registers one Twig completion provider for basic completion and reuses that same instance for
 * go-to-declaration. Completion runs only where the base enabled condition holds inside Twig
 * files.
 */
package com.selvotec.plugin.twig

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.twig.TwigLanguage
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.twig.providers.TwigCompletionProvider

class TwigCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    private val completionProvider = TwigCompletionProvider()

    init {
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withLanguage(TwigLanguage.INSTANCE),
            completionProvider
        )
    }

    /**
     * Navigation checks the project settings itself, returning null for a null element or when the
     * plugin is disabled. Otherwise it passes the element and caret offset to the provider.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        sourceElement ?: return null

        val settings = LaravelIdeaSettings.getInstance(sourceElement.project)

        if (settings.disabled()) return null

        return completionProvider.getGotoDeclarationTargets(sourceElement, offset)
    }
}
