/*
 * Adds Vite asset completion inside PHP string literals and reuses the same provider for
 * go-to-declaration. The provider is registered for basic completion under the enabled-plugin
 * pattern, while navigation checks the disabled setting itself because it does not go through that
 * pattern.
 */
package com.selvotec.plugin.js

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class JsPhpCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    private val phpCompletions = StandardStringParameterCompletionProvider { JsPhpCompletions.completion }

    init {
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withParent(StringLiteralExpression::class.java),
            phpCompletions,
        )
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        if (sourceElement == null) return null
        if (LaravelIdeaSettings.getInstance(sourceElement.project).disabled()) return null
        // An empty target array is turned into null, so the caller sees no result rather than an
        // empty one.
        return phpCompletions.getGotoDeclarationTargets(sourceElement, offset).takeIf { !it.isNullOrEmpty() }
    }
}
