/*
 * Maps a route name, with or without a prefix, to the PSI declarations of matching Laravel routes.
 * It converts each candidate route name, or the part after the prefix, from kebab case to lower
 * camel case and compares it with the requested name.
 */
package com.selvotec.plugin.packages.wayfinder

import com.intellij.psi.PsiElement
import com.selvotec.plugin.routing.LaravelRoutes
import com.lorlalin.plugin_pack.strings.fromKebabToLowerCamelCase

object WayfinderRoutes {
    /**
     * Only routes whose names have no dot can match, so prefixed routes never match the
     * one-argument form.
     */
    fun findRoute(routes: LaravelRoutes, routeName: String): List<PsiElement> {
        return routes.getAllRoutes()
            .filter { !it.name.contains('.') }
            .filter { it.name.fromKebabToLowerCamelCase() == routeName }
            .flatMap { routes.getRouteDeclarations(it) }
    }

    fun findRoute(routes: LaravelRoutes, routePrefix: String, routeName: String): List<PsiElement> {
        val prefix = "$routePrefix."
        val targets = findPrefixedRoutes(routes, prefix, routeName)
        // A prefix containing a slash is also tried in dotted form, so "admin/users" searches both
        // "admin/users." and "admin.users.", and the two result lists are concatenated.
        return if (prefix.contains('/')) {
            return targets + findPrefixedRoutes(routes, prefix.replace("/", "."), routeName)
        } else {
            targets
        }
    }

    private fun findPrefixedRoutes(routes: LaravelRoutes, prefix: String, routeName: String): List<PsiElement> {
        return routes.getAllRoutes()
            .filter { it.name.startsWith(prefix) }
            .filter { it.name.removePrefix(prefix).fromKebabToLowerCamelCase() == routeName }
            .flatMap { routes.getRouteDeclarations(it) }
    }
}
