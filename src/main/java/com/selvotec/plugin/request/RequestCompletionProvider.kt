/*
 * Offers completions and go-to-declaration targets for the name part of a PHP field access. It
 * builds a RequestCompletionContext from the element and its parent and hands that context to the
 * context's own fieldCompletion. Both entry points go through getCompletionContext, so they apply
 * the same checks.
 */
package com.selvotec.plugin.request

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.request.fields.RequestCompletionContext

class RequestCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        set: CompletionResultSet
    ) {
        // originalPosition is the element in the unmodified file; if it is missing, or has no
        // parent, nothing is offered.
        val baseElement = completionParameters.originalPosition ?: return
        val testedElement = baseElement.parent ?: return
        val requestContext = getCompletionContext(testedElement, baseElement) ?: return
        requestContext.fieldCompletion?.complete(requestContext, set)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val testedElement = sourceElement.parent ?: return null
        // Returns null when no context or no fieldCompletion exists.
        val requestContext = getCompletionContext(testedElement, sourceElement) ?: return null
        return requestContext.fieldCompletion?.getGotoTargets(requestContext)?.toTypedArray()
    }

    private fun getCompletionContext(testedElement: PsiElement, baseElement: PsiElement): RequestCompletionContext? {
        return when (testedElement) {
            is FieldReference -> {
                // Only the last child, the member name, qualifies, so any other child of the field
                // reference yields null.
                if (testedElement.lastChild != baseElement) return null
                // The object's inferred type is passed along, and the base element's text becomes
                // the field name being looked up.
                val classReference = testedElement.classReference as? PhpTypedElement ?: return null
                RequestCompletionContext(
                    classReference.type,
                    classReference,
                    testedElement,
                    baseElement.text
                )
            }
            else -> null
        }
    }
}
