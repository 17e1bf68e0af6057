/*
 * Finds which call in a PHP method chain is a configured route action and pairs it with that
 * call's reference. The overloads for a completion context or target reduce to the nearest
 * MethodReference, and the MethodReference overload walks outward along the chain. The resulting
 * pair resolves a route target from the route group info around the call.
 */
package com.selvotec.plugin.routing

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.stringValues.deepStringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.routing.models.RouteTarget

object LaravelRouteHelper {

    /**
     * The reference element itself is tried first, then its nearest enclosing method call.
     */
    fun findRouteActionMethod(context: CompletionContext): RouteActionMethodPair? {
        (context.referenceElement as? MethodReference)?.let { return findRouteActionMethod(it) }
        val parent = PsiTreeUtil.getParentOfType(context.referenceElement, MethodReference::class.java) ?: return null
        return findRouteActionMethod(parent)
    }

    fun findRouteActionMethod(target: CompletionTarget): RouteActionMethodPair? {
        val parent = PsiTreeUtil.getParentOfType(target.element, MethodReference::class.java) ?: return null
        return findRouteActionMethod(parent)
    }

    fun findRouteActionMethod(parent: MethodReference): RouteActionMethodPair? {
        val routeActionMethods =
            LaravelIdeaSettings.getInstance(parent.project).dynamicConfig.routing.routeActionMethods

        // For example, with the caret in middleware() of get(...)->name(...)->middleware(...), and
        // only "get" a configured key, middleware and name miss, then get matches.
        var method = parent
        // At most 20 tries
        repeat(20) {
            val routeActionMethod = method.name?.let { routeActionMethods[it] }
            if (routeActionMethod != null) {
                return RouteActionMethodPair(routeActionMethod, method)
            }

            // Continue with the call this one is chained on
            method = method.classReference as? MethodReference ?: return null
        }

        // Reached only when all 20 calls in the chain miss.
        return null
    }

    class RouteActionMethodPair(val routeAction: RouteActionMethod, val methodReference: MethodReference) {
        /**
         * Returns null when no route group info can be built for the call.
         */
        fun getRouteTarget(settings: LaravelIdeaSettings): RouteTarget? {
            val routeGroupInfo = settings.dynamicConfig.routing
                .getFullRouteGroupInfo(methodReference, settings) ?: return null

            return routeAction.getRouteTarget(
                routeGroupInfo,
                methodReference,
                deepStringValueResolver
            )
        }
    }
}
