/*
 * Wraps the resolved string of a route argument in a RouteInertiaTarget as it stands, ignoring the
 * group info. An argument that does not resolve to a string yields RouteTarget.EMPTY.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget

object InertiaRouteTargetFactory : RouteTargetFactory {
    /**
     * Serialization prefix for Inertia targets.
     */
    const val KEY: String = "i"

    override fun createFromString(s: String): RouteInertiaTarget {
        return RouteInertiaTarget(s)
    }

    override fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        psiElement: PsiElement,
        stringValueResolver: StringValueResolver
    ): RouteTarget {
        // No namespace or prefix from the group is applied to the value.
        psiElement.getStringValue(stringValueResolver)?.value?.let { target -> return RouteInertiaTarget(target) }

        return RouteTarget.EMPTY
    }
}
