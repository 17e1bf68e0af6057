/*
 * Warns when a string literal passed directly as a call argument is accepted by the route-name
 * condition but matches no route name known to the plugin settings. A single condition, built once
 * at file level, is shared by every visitor this inspection creates.
 */
package com.selvotec.plugin.routing.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.RouteNameCompletion

private val condition = RouteNameCompletion.routeNameCondition(1)

class LaravelUnknownRouteNameInspection : PhpInspection() {
    override fun buildVisitor(problems: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val settings = LaravelIdeaSettings.getInstance(problems.project)

        if (settings.disabled()) return PhpElementVisitor.EMPTY

        return object : PhpElementVisitor() {
            override fun visitPhpStringLiteralExpression(expression: StringLiteralExpression) {
                // Only literals that are direct children of an argument list are checked; any
                // other literal is ignored.
                val parameterList = expression.parent as? ParameterList ?: return

                val contents = expression.contents

                // An empty string is never reported, because it cannot name a route.
                if (contents.isEmpty()) return

                val context = ParameterListCompletionContext.create(parameterList, expression)

                if (condition.accept(context)) {
                    // The full route list is fetched again for every accepted literal.
                    val routes = settings.routes.getAllRoutes()
                    // The match is an exact, case-sensitive string comparison, so "Home" is
                    // reported when only a route named "home" exists.
                    if (routes.none { it.name == contents }) {
                        problems.registerProblem(expression, "Unknown route name")
                    }
                }
            }
        }
    }
}
