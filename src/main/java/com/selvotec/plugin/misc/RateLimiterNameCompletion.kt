/*
 * Suggests the rate limiter names collected by CustomMethods.rateLimiterNames and resolves a
 * written name back to its element for navigation.
 */
package com.selvotec.plugin.misc

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

class RateLimiterNameCompletion : StringCompletion {
    override fun complete(
        context: CompletionContext,
        target: CompletionTarget,
        set: CompletionResultSet
    ) {
        // Values go to the result set as returned, with no distinct call and no duplicate-finder
        // filtering.
        CustomMethods.rateLimiterNames.getAllValues(context.project)
            .forEach {
                set.addElement(SimpleLookup(it, LaravelIcons.laravel))
            }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // Gives null when no element matches target.contents; otherwise gives a one-element list.
        return CustomMethods.rateLimiterNames.getElement(context.project, target.contents)?.let {
            listOf(it)
        }
    }
}
