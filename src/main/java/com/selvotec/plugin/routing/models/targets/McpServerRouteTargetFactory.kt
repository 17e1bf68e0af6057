/*
 * Makes MCP server targets from a route argument that resolves to a string, normalizing it through
 * Fqn and ignoring the group namespace. Any other argument yields RouteTarget.EMPTY.
 * createFromString rebuilds a target from stored text without normalizing it.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget

object McpServerRouteTargetFactory : RouteTargetFactory {
    /**
     * Prefix written by McpServerRouteTarget.convertToString.
     */
    const val KEY: String = "m"

    override fun createFromString(s: String): McpServerRouteTarget {
        return McpServerRouteTarget(s)
    }

    override fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        psiElement: PsiElement,
        stringValueResolver: StringValueResolver
    ): RouteTarget {
        // Unlike createFromString, resolved values pass through Fqn before they are stored.
        psiElement.getStringValue(stringValueResolver)?.value?.let { target ->
            return McpServerRouteTarget(
                Fqn.createFromString(target).value
            )
        }

        return RouteTarget.EMPTY
    }
}
