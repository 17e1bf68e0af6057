/*
 * Serves as the entry point for request-field string completion. Each call builds a
 * RequestCompletionContext from the completion context, asks it for a strategy, and delegates
 * completion or goto to that strategy. Nothing happens when either step yields null.
 */
package com.selvotec.plugin.request.fields

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.contexts.FunctionReferenceCompletionContext
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.request.Request

/**
 * Defaults to the shared simple lookup factory; callers can pass another to change how lookups
 * inside string literals are built.
 */
class RequestFieldsCompletion(
    private val lookupFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
): StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val requestContext = context.getRequestClassFqn(target) ?: return
        val fieldCompletion = requestContext.fieldCompletion ?: return
        fieldCompletion.complete(requestContext, set, lookupFactory)
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val requestContext = context.getRequestClassFqn(target) ?: return null
        val fieldCompletion = requestContext.fieldCompletion ?: return null
        return fieldCompletion.getGotoTargets(requestContext)
    }

    private fun CompletionContext.getRequestClassFqn(target: CompletionTarget): RequestCompletionContext? {
        // A request() helper call is typed as Illuminate's HTTP request, with the function
        // reference as the element.
        if (this is FunctionReferenceCompletionContext && name == "request") {
            val type = PhpType()
                .add(Request.illuminateHttpRequestClassFqn.value)

            val element = referenceElement ?: return null
            // Goto compares field keys against only the first word of the literal's contents.
            return RequestCompletionContext(type, element, target.element, target.contents.getFirstWord())
        }
        else {
            // Any other context needs a class reference; its type decides the strategy, and
            // without one nothing is completed.
            val variable = classReference ?: return null
            val type = variable.type

            return RequestCompletionContext(type, variable, target.element, target.contents.getFirstWord())
        }
    }
}
