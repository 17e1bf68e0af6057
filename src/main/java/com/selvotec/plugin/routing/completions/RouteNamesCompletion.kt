/*
 * Completes and resolves route-name strings against the project's known routes. Completion lists
 * every entry of allNames. Navigation returns the places where a name is declared, the controller
 * targets of routes with that name, or both. The routeNameTarget global setting chooses among
 * these.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.routing.settings.LaravelRoutingGlobalSettings

class RouteNamesCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        for (route in context.settings.routes.allNames) {
            set.addElement(RouteNameLookup(route))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val routeName = target.contents
        // An empty string resolves to nothing.
        if (routeName.isEmpty()) return null

        val routeNameTarget = LaravelRoutingGlobalSettings.getInstance().routeNameTarget

        // "controller" prefers controller targets and falls back to declarations only when none
        // are found; any value other than "controller" or "both" uses the reverse order.
        return if (routeNameTarget == "controller") {
            getControllerDeclarations(context, routeName)
                .takeIf { it.isNotEmpty() }
                ?: getDeclarations(context, routeName)
        } else if (routeNameTarget == "both") {
            // Both lists are concatenated, controllers first; the result may be empty.
            getControllerDeclarations(context, routeName) + getDeclarations(context, routeName)
        } else {
            getDeclarations(context, routeName)
                .takeIf { it.isNotEmpty() }
                ?: getControllerDeclarations(context, routeName)
        }
    }

    /**
     * Maps each recorded declaration of the name to its PSI element.
     */
    private fun getDeclarations(context: CompletionContext, routeName: String) =
        context
            .settings
            .routes
            .getRouteNameDeclarations(routeName)
            .map { it.declaration }

    /**
     * Scans the full route list for exact name matches and keeps only targets whose
     * navigateElement yields an element.
     */
    private fun getControllerDeclarations(context: CompletionContext, routeName: String) =
        context.settings.routes.getAllRoutes(true)
            .filter { it.name == routeName }
            .mapNotNull { it.target.navigateElement(context.settings) }

    companion object {
        val INSTANCE = RouteNamesCompletion()
    }
}
