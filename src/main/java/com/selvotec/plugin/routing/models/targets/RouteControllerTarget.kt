/*
 * Holds a controller target as "Class" or "Class@method" and uses it for serialization, inlay text
 * and navigation to the PHP method. plus and minus add or strip a route group's combined
 * controller and namespace prefix. When the group has its own controller, the stored text becomes
 * "prefix@name" instead of plain concatenation.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.NavigatablePsiElement
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget
import com.lorlalin.plugin_pack.nullize

data class RouteControllerTarget(private val target: String) : RouteTarget {
    override fun convertToString(): String {
        return "${ControllerRouteTargetFactory.KEY}:$target"
    }

    override fun isValidInlayTarget(): Boolean {
        return true
    }

    override fun inlayText(): String {
        return target.substringAfterLast("\\")
    }

    override fun navigateElement(settings: LaravelIdeaSettings): NavigatablePsiElement? {
        // Splits at the first "@" only: "A\\B@show" gives ("A\\B", "show"), and text without "@"
        // gives a null method, which falls back to __invoke.
        val (controllerName, methodName) = target.split("@", limit = 2).let { it[0] to it.getOrNull(1) }

        return settings.phpIndex
            .getClassByFQNFiltered(controllerName)
            ?.findMethodByName(methodName?.nullize() ?: "__invoke")
    }

    override fun plus(routeGroupInfo: RouteGroupInfo): RouteTarget {
        val totalControllerPrefix = routeGroupInfo.fullControllerAndNamespacePrefix

        // Groups without any prefix leave the target unchanged in both directions.
        if (totalControllerPrefix.isEmpty) {
            return this
        }

        // A group controller makes the stored target the part after "@".
        return if (routeGroupInfo.controller != null) {
            RouteControllerTarget(
                "$totalControllerPrefix@${
                    Fqn.createFromString(target).presentableFqn
                }"
            )
        } else if (target.startsWith(totalControllerPrefix.value)) {
            this
        } else {
            RouteControllerTarget(totalControllerPrefix + target)
        }
    }

    override fun minus(routeGroupInfo: RouteGroupInfo): RouteTarget? {
        val totalControllerPrefix = routeGroupInfo.fullControllerAndNamespacePrefix

        if (totalControllerPrefix.isEmpty) {
            return this
        }

        // Null means the target does not lie under this group's prefix.
        if (!target.startsWith(totalControllerPrefix.value)) {
            return null
        }

        return if (routeGroupInfo.controller != null) {
            RouteControllerTarget(target.removePrefix("$totalControllerPrefix@"))
        } else {
            RouteControllerTarget(target.removePrefix(totalControllerPrefix.value))
        }
    }
}
