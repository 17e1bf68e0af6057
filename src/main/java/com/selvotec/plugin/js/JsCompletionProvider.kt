/*
 * Decides, for a string literal passed as the first argument of a JavaScript call, whether route
 * or translation completion applies, and uses that one choice both to fill the completion list and
 * to answer go-to-declaration. Both entry points climb from the caret element to a
 * JSLiteralExpression and pass it to getCompletion together with the project's
 * LaravelIdeaSettings, whose dynamic JS config lists the function names to match. Calls named
 * current or has are matched instead by the name of the object they are called on.
 */
package com.selvotec.plugin.js

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.js.completions.JsCompletion
import com.selvotec.plugin.js.completions.JsRouteCompletion
import com.selvotec.plugin.js.completions.JsTranslationCompletion
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

class JsCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        set: CompletionResultSet,
    ) {
        // originalPosition can be null, and only a literal sitting directly under the caret
        // element's parent is handled, so anything else adds nothing to the result set.
        val element = (completionParameters.originalPosition?.parent ?: return) as? JSLiteralExpression ?: return
        val settings = LaravelIdeaSettings.getInstance(element.project)
        getCompletion(element, settings)?.complete(element, set)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val element = (sourceElement.parent ?: return null) as? JSLiteralExpression ?: return null
        return getCompletion(element, LaravelIdeaSettings.getInstance(element.project))?.goTo(element)
    }

    private fun getCompletion(
        element: JSLiteralExpression,
        settings: LaravelIdeaSettings,
    ): JsCompletion? {
        val parameterList = element.parent as? JSArgumentList ?: return null
        // Only the first argument counts, so in t('a', 'b') the 'b' literal gets no completion or
        // navigation.
        if (parameterList.arguments.none() || parameterList.arguments[0] != element) return null
        val method = parameterList.parent as? JSCallExpression ?: return null
        val methodNameElement = method.firstChild as? JSReferenceExpression ?: return null
        val methodName = methodNameElement.referenceName ?: return null
        if (methodName in settings.dynamicConfig.js.translationFunctions) {
            return JsTranslationCompletion()
        }
        if (methodName in settings.dynamicConfig.js.routeNameFunctions) {
            return JsRouteCompletion()
        }
        // Apart from the configured function names, only current and has calls are looked at
        // further, and only through the object they are called on.
        if (methodName != "current" && methodName != "has") return null
        // For route().current('x') the callee's first child is the call route(), so that call's
        // own first child, the reference route, is used; for router.has('x') the first child is
        // the reference router itself.
        val resolvedMethod = when (val prefix = methodNameElement.firstChild) {
            is JSCallExpression -> prefix.firstChild as? JSReferenceExpression
            else -> prefix as? JSReferenceExpression
        } ?: return null
        val refName = resolvedMethod.referenceName ?: return null
        // Keeps the last underscore-separated part of the snake-cased name, strips non-letters and
        // lowercases it, so only an object name ending in route or router selects route
        // completion.
        val objectName = refName.fromCamelToSnakeCase()
            .split('_')
            .lastOrNull()
            ?.replace("[^a-zA-Z]".toRegex(), "")
            ?.lowercase() ?: return null
        return when (objectName) {
            "route", "router" -> JsRouteCompletion()
            else -> null
        }
    }
}
