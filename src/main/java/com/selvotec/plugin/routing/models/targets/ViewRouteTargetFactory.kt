/*
 * Builds view route targets either from a route argument's PSI element or from the text that
 * follows "v:" in a stored string.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget

object ViewRouteTargetFactory : RouteTargetFactory {
    const val KEY = "v"

    override fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        psiElement: PsiElement,
        stringValueResolver: StringValueResolver
    ): RouteTarget {
        // The resolved string becomes the view name. When no string value can be resolved, the
        // route gets RouteTarget.EMPTY rather than a view target.
        return psiElement.getStringValue(stringValueResolver)
            ?.value
            ?.let { RouteViewTarget(it) }
            ?: RouteTarget.EMPTY
    }

    override fun createFromString(s: String): RouteViewTarget {
        return RouteViewTarget(s)
    }
}
