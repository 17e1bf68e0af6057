/*
 * Builds up the settings of nested route groups: namespace, route name prefix, URL prefix,
 * controller, name separator and route method. plus merges an outer group with an inner one,
 * getRoute applies the merged prefixes to a route, and minus strips them back off. Route names are
 * joined through addSeparator, which inserts the separator only when both sides are non-empty.
 * getBaseRouteInfo picks the starting value, which uses a "." separator for Lumen settings.
 */
package com.selvotec.plugin.routing.models

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

data class RouteGroupInfo(
    val namespace: Fqn,
    val routeNamePrefix: String,
    private val urlPrefix: Url,
    val controller: String? = null,
    private val separator: String? = null,
    private val routeMethod: String? = null,
) {
    val url: Url
        get() = urlPrefix

    /**
     * This is the outer group and methodInfo the inner one. Names are joined with this group's
     * separator, not the merged one.
     */
    operator fun plus(methodInfo: RouteGroupInfo?): RouteGroupInfo {
        if (methodInfo == null || methodInfo.isEmpty)
            return this

        return copy(
            namespace = namespace + methodInfo.namespace,
            routeNamePrefix = addSeparator(this.routeNamePrefix, methodInfo.routeNamePrefix),
            urlPrefix = urlPrefix + methodInfo.urlPrefix,
            controller = methodInfo.controller ?: controller, // Using the deepest controller
            separator = separator ?: methodInfo.separator, // Keeping the outer separator if set
            routeMethod = routeMethod ?: methodInfo.routeMethod, // Keeping the outer route method if set
        )
    }

    /**
     * A controller "Admin/UserController" has its '/' turned into '\' before being appended to the
     * namespace.
     */
    val fullControllerAndNamespacePrefix: Fqn
        get() = if (controller != null)
            namespace + Fqn(controller.replace('/', '\\').getNormalizedNamespace())
        else namespace

    /**
     * With prefix "admin" and separator ".", route "users" becomes "admin.users"; with no
     * separator it becomes "adminusers".
     */
    fun getRoute(route: Route): Route {
        return Route(
            addSeparator(routeNamePrefix, route.name),
            urlPrefix + route.url,
            route.httpMethod,
            route.target + this
        )
    }

    /**
     * Gives null when the name lacks the prefix or when URL or target subtraction fails. With
     * prefix "admin" and separator ".", "admin.users" yields "users".
     */
    operator fun minus(route: Route): Route? {
        if (!route.name.startsWith(routeNamePrefix))
            return null

        return Route(
            route.name.removePrefix(routeNamePrefix).let { if (separator != null && routeNamePrefix.isNotEmpty()) it.removePrefix(separator) else it },
            route.url - urlPrefix ?: return null,
            route.httpMethod,
            route.target - this ?: return null
        )
    }

    /**
     * The separator is ignored, so a group that carries only a separator, like BASE_LUMEN, counts
     * as empty and is skipped when passed to plus.
     */
    val isEmpty get(): Boolean {
        return namespace.isEmpty && routeNamePrefix.isEmpty() && controller == null && routeMethod == null && urlPrefix.isEmpty()
    }

    /**
     * With separator ".": ("", "x") gives "x", ("a", "") gives "a", and ("a", "x") gives "a.x".
     */
    private fun addSeparator(left: String, right: String): String {
        return if (separator == null) {
            left + right
        } else if (left.isEmpty()) {
            right
        } else if (right.isEmpty()) {
            left
        } else "$left$separator$right"
    }

    companion object {
        val EMPTY = RouteGroupInfo(Fqn.EMPTY, "", Url.EMPTY)

        private val BASE_LUMEN = RouteGroupInfo(Fqn.EMPTY, "", Url.EMPTY, separator = ".")

        fun getBaseRouteInfo(settings: LaravelIdeaSettings): RouteGroupInfo {
            return if (settings.isLumen) BASE_LUMEN else EMPTY
        }
    }
}
