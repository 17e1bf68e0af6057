/*
 * Holds a server class FQN that serializes as "m:<fqn>" through the factory KEY. It shows the
 * short class name as inlay text and navigates to that class in the PHP index.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.NavigatablePsiElement
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteTarget

data class McpServerRouteTarget(private val serverFqn: String) : RouteTarget {
    override fun convertToString(): String {
        return "${McpServerRouteTargetFactory.KEY}:$serverFqn"
    }

    override fun isValidInlayTarget(): Boolean {
        return true
    }

    override fun inlayText(): String {
        // Text after the last backslash, e.g. "App\\Mcp\\WeatherServer" gives "WeatherServer";
        // with no backslash the whole FQN is returned.
        return serverFqn.substringAfterLast("\\")
    }

    override fun navigateElement(settings: LaravelIdeaSettings): NavigatablePsiElement? {
        // Null when the index yields no class for this FQN.
        return settings.phpIndex.getClassByFQNFiltered(serverFqn)
    }
}
