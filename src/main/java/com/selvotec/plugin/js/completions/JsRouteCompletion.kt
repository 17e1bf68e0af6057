/*
 * Supplies route names for JavaScript string literals, both as completion items and as navigation
 * targets. Both methods check the project's JsSettings completeRoutes flag first, then read routes
 * from LaravelIdeaSettings.
 */
package com.selvotec.plugin.js.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.js.JsSettings
import com.selvotec.plugin.routing.completions.RouteNameLookup

class JsRouteCompletion : JsCompletion {
    override fun complete(literal: JSLiteralExpression, set: CompletionResultSet) {
        val jsSettings = JsSettings.getInstance(literal.project)
        // Missing settings count as enabled; only an explicit false completeRoutes stops
        // completion.
        if (jsSettings != null && !jsSettings.completeRoutes) {
            return
        }

        val routes = LaravelIdeaSettings.getInstance(literal.project).routes
        routes.allNames.forEach {
            // Priority 1.0 ranks these above lookups left at the default priority.
            set.addElement(PrioritizedLookupElement.withPriority(RouteNameLookup(it), 1.0))
        }
    }

    override fun goTo(literal: JSLiteralExpression): Array<PsiElement>? {
        val jsSettings = JsSettings.getInstance(literal.project)
        if (jsSettings != null && !jsSettings.completeRoutes) {
            // When disabled this returns an empty array, while a literal without a string value
            // returns null.
            return arrayOf()
        }

        val routes = LaravelIdeaSettings.getInstance(literal.project).routes
        val stringValue = literal.stringValue ?: return null

        return routes.getRouteNameDeclarations(stringValue).map { it.declaration }.toTypedArray()
    }
}
