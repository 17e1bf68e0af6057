/*
 * Offers middleware completion and go-to-declaration for string literals that are values under a
 * middleware key in a PHP array. Both entry points climb from the element to its
 * StringLiteralExpression and share getCompletion. getCompletion picks the single-value or array
 * variant of MiddlewareCompletion from the surrounding PSI, or returns null so that nothing is
 * offered.
 */
package com.selvotec.plugin.routing

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.method.completions.SimpleStringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.completions.MiddlewareCompletion

class RoutingMiddlewareCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        set: CompletionResultSet
    ) {
        // Uses the element from the original file rather than the completion copy; a null position
        // or a non-string parent ends completion silently.
        val stringLiteral = completionParameters?.originalPosition?.parent as? StringLiteralExpression ?: return
        getCompletion(stringLiteral)?.complete(stringLiteral, set)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val stringLiteral = sourceElement?.parent as? StringLiteralExpression ?: return null
        return getCompletion(stringLiteral)?.getGotoTargets(stringLiteral)?.toTypedArray()
    }

    private fun getCompletion(literal: StringLiteralExpression): SimpleStringCompletion? {
        val settings = LaravelIdeaSettings.getInstance(literal.project)
        if (settings.disabled()) return null

        // Two levels up from the literal sits either the hash element, as in 'middleware' =>
        // 'auth', or an array creation when the literal is one item of 'middleware' => ['auth',
        // 'web']. In the second case the hash element is two further levels up.
        val parent = literal.parent?.parent
        if (parent is ArrayHashElement && checkArrayHash(parent)) {
            return MiddlewareCompletion.INSTANCE
        } else if (parent is ArrayCreationExpression) {
            val arrayHash = parent.parent?.parent as? ArrayHashElement ?: return null
            if (checkArrayHash(arrayHash)) return MiddlewareCompletion.INSTANCE_FOR_ARRAYS
        }

        return null
    }

    private fun checkArrayHash(arrayHash: ArrayHashElement): Boolean {
        // A missing key, or one without a static string value, never equals middleware and so
        // yields false.
        return arrayHash.key?.getStaticStringValue() == "middleware"
    }
}
