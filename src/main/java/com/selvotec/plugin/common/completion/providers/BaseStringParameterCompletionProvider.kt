/*
 * Offers code completion and go-to-declaration targets for PHP string literals, handing both to
 * StringInParameterListCompletion with one lazily built completion definition. Each entry point
 * climbs from the caret token to its parent literal and asks the subclass hook disabled whether to
 * act; a non-literal parent or a true answer yields nothing.
 */
package com.selvotec.plugin.common.completion.providers

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringParameterCompletion

abstract class BaseStringParameterCompletionProvider(
    private val getCompletion: () -> StringInParameterListCompletion<out StringCompletion>,
) : CompletionProvider<CompletionParameters>(),
    GotoHandler {
    /**
     * Built on first use, so getCompletion runs at most once per provider and not at construction.
     */
    private val completion by lazy { getCompletion() }

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        set: CompletionResultSet,
    ) {
        // This is the caret token in the original file; when it is absent, no completions are
        // added.
        val position = completionParameters.originalPosition ?: return
        val literal = position.parent as? StringLiteralExpression ?: return
        if (disabled(literal)) return

        StringInParameterListCompletion.complete(completion as StringParameterCompletion<out StringCompletion>, literal, set)
    }

    override fun getGotoDeclarationTargets(
        sourceElement: PsiElement,
        offset: Int,
    ): Array<PsiElement>? {
        // Returns null rather than an empty array when the parent is not a string literal or
        // handling is disabled.
        val literal = sourceElement.parent as? StringLiteralExpression ?: return null
        if (disabled(literal)) return null

        return StringInParameterListCompletion.getGoToTargets(completion as StringParameterCompletion<out StringCompletion>, literal)
    }

    protected abstract fun disabled(element: StringLiteralExpression): Boolean
}
