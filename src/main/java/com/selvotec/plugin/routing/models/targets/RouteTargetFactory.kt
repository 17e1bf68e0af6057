/*
 * Maps one-letter prefixes, such as the "v:", "l:" and "i:" written by convertToString, to the
 * factory that rebuilds that kind of target. It also declares how each factory builds a target
 * from a PSI element.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget

sealed interface RouteTargetFactory {
    companion object {
        private val allFactories = listOf(
            "c:" to ControllerRouteTargetFactory,
            "v:" to ViewRouteTargetFactory,
            "l:" to LivewireRouteTargetFactory,
            "i:" to InertiaRouteTargetFactory,
            "m:" to McpServerRouteTargetFactory,
        )

        fun createTargetFromString(s: String): RouteTarget {
            // Prefixes are tried in list order and the first match wins; only the prefix is
            // stripped, so "v:admin.index" passes "admin.index" to ViewRouteTargetFactory. A
            // string with no known prefix gives RouteTarget.EMPTY.
            allFactories.forEach { (prefix, factory) ->
                if (s.startsWith(prefix)) {
                    return factory.createFromString(s.removePrefix(prefix))
                }
            }

            return RouteTarget.EMPTY
        }
    }

    fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        psiElement: PsiElement,
        stringValueResolver: StringValueResolver
    ): RouteTarget

    fun createFromString(s: String): RouteTarget
}
