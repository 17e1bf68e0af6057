/*
 * Wraps the resolved string of a route argument in a RouteLivewireTarget as it stands, ignoring
 * the group info. An argument that does not resolve to a string yields RouteTarget.EMPTY.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget

object LivewireRouteTargetFactory : RouteTargetFactory {
    /**
     * Serialization prefix for Livewire targets.
     */
    const val KEY: String = "l"

    override fun createFromString(s: String): RouteLivewireTarget {
        return RouteLivewireTarget(s)
    }

    override fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        psiElement: PsiElement,
        stringValueResolver: StringValueResolver
    ): RouteTarget {
        // The group namespace is not prepended here.
        psiElement.getStringValue(stringValueResolver)?.value?.let { target -> return RouteLivewireTarget(target) }

        return RouteTarget.EMPTY
    }
}
