/*
 * Offers middleware names as completion entries for PHP string literals and resolves a literal's
 * contents back to the middleware source elements. Every entry point reads middleware through
 * MiddlewareFetch, using the project's settings. The completion path first removes whatever the
 * duplicate finder reports for the literal, then adds one lookup per remaining name. The
 * context-based overloads either delegate to or mirror the literal-based ones.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.SimpleStringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.middleware.MiddlewareFetch
import icons.LaravelIcons

/**
 * The duplicate finder defaults to the empty finder, so in that case every fetched middleware name
 * is offered.
 */
class MiddlewareCompletion(private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE) : StringCompletion, SimpleStringCompletion {
    companion object {
        val INSTANCE = MiddlewareCompletion()
        /**
         * Array variant: names that ArrayValuesDuplicateFinder reports for the literal are left
         * out of the suggestions.
         */
        val INSTANCE_FOR_ARRAYS = MiddlewareCompletion(duplicateFinder = ArrayValuesDuplicateFinder.INSTANCE)
    }

    override fun complete(literal: StringLiteralExpression, set: CompletionResultSet) {
        // minus drops every occurrence of each reported name; for example, middleware [auth, web]
        // with [web] reported offers only auth.
        MiddlewareFetch.getMiddleware(LaravelIdeaSettings.getInstance(literal.project))
            .minus(duplicateFinder.findDuplicates(literal))
            .forEach { set.addElement(SimpleLookup(it, LaravelIcons.middleware)) }
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // A target whose element is not a string literal yields no entries, because the safe cast
        // returns early.
        complete(target.element as? StringLiteralExpression ?: return, set)
    }

    override fun getGotoTargets(literal: StringLiteralExpression): List<PsiElement> {
        return MiddlewareFetch.getMiddlewareSourceElement(LaravelIdeaSettings.getInstance(literal.project), literal.contents)
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        // Unlike the literal overload, this takes its settings from the context and its text from
        // target.contents.
        return MiddlewareFetch.getMiddlewareSourceElement(context.settings, target.contents)
    }
}
