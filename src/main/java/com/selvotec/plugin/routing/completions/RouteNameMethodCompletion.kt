/*
 * Suggests route names guessed from a route definition. LaravelRouteHelper maps the target string
 * to its route action call, and GuessRouteName derives candidates from that call and its action.
 * Each candidate is offered with the route icon. The class holds no state, so one shared INSTANCE
 * serves all callers.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.routing.LaravelRouteHelper
import icons.LaravelIcons

class RouteNameMethodCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // No route action call around the target means no suggestions.
        val routePair = LaravelRouteHelper.findRouteActionMethod(target) ?: return
        for (localPossibleName in GuessRouteName(routePair.methodReference, routePair.routeAction).complete()) {
            set.addElement(SimpleLookup(localPossibleName, LaravelIcons.route))
        }
    }

    companion object {
        val INSTANCE = RouteNameMethodCompletion()
    }
}
