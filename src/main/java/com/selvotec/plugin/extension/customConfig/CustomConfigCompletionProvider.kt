/*
 * Adds code completion and go-to-declaration for string literals, driven by the dynamic config
 * section of the plugin settings. Both paths take the string literal at the caret and pass it,
 * together with the dynamicConfig.completion.completion settings, to
 * StringInParameterListCompletion. That class produces the suggestions or the navigation targets.
 */
package com.selvotec.plugin.extension.customConfig

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings

class CustomConfigCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        // originalPosition is the element in the file before completion edits it. If it is missing
        // or its parent is not a string literal, nothing is offered.
        val position = completionParameters.originalPosition?.parent as? StringLiteralExpression ?: return

        StringInParameterListCompletion.complete(
            LaravelIdeaSettings.getInstance(position.project).dynamicConfig.completion.completion,
            position,
            completionResultSet
        )
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        // Returning null rather than an empty array reports that this handler has no targets here.
        val position = sourceElement.parent as? StringLiteralExpression ?: return null

        // Settings are reached through laravelSettings() on the element, and any null along the
        // chain ends with no targets instead of an exception.
        return StringInParameterListCompletion.getGoToTargets(
            sourceElement.laravelSettings()
                ?.dynamicConfig
                ?.completion
                ?.completion ?: return null,
            position
        )
    }
}
