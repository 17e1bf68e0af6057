/*
 * Builds the references attached to a route action string, choosing them by the string's shape.
 * With no route group info available, none are produced. A string containing '@' gets a
 * class-with-method reference and a method reference. Any other string gets a class reference and
 * a grouped-controller reference, and all four share the same route info.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.routing.references.route.RouteClassInActionReference
import com.selvotec.plugin.routing.references.route.RouteClassWithMethodReference
import com.selvotec.plugin.routing.references.route.RouteGroupedControllerActionReference
import com.selvotec.plugin.routing.references.route.RouteMethodReference

class RoutingActionReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        val routeInfo = context.settings.dynamicConfig.routing.getRouteInfoWrapper(context) ?: return emptyList()

        // For example "PhotoController@index" takes the first branch and "PhotoController" the
        // second.
        return if (target.contents.contains('@')) {
            listOf(
                RouteClassWithMethodReference(target, routeInfo),
                RouteMethodReference(target, routeInfo),
            )
        } else {
            listOf(
                RouteClassInActionReference(target, routeInfo),
                RouteGroupedControllerActionReference(target, routeInfo)
            )
        }
    }
}
