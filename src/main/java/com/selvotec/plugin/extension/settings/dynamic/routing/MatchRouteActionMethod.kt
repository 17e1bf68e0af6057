/*
 * Reads a match-style route call whose arguments are the methods, the uri and the target, in that
 * order, each found by position or by parameter name. The HTTP method text comes from the first
 * argument. The target argument goes to ControllerRouteTargetFactory to build the route target.
 */
package com.selvotec.plugin.extension.settings.dynamic.routing

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.selvotec.plugin.common.helpers.getParameterByIndexOrName
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget
import com.selvotec.plugin.routing.models.targets.ControllerRouteTargetFactory

class MatchRouteActionMethod(
    private val controllerParameterName: String = "action",
) : RouteActionMethod {
    override fun getUrl(parameterListOwner: ParameterListOwner): PsiElement? {
        // The uri follows the methods argument at position 0, so it is looked up at position 1 or
        // by the name "uri".
        return parameterListOwner.getParameterByIndexOrName(1, "uri")
    }

    override fun getTargetElement(parameterListOwner: ParameterListOwner): PsiElement? {
        return parameterListOwner.getParameterByIndexOrName(2, controllerParameterName)
    }

    override fun getHttpMethod(
        parameterListOwner: ParameterListOwner,
        stringValueResolver: StringValueResolver,
    ): String {
        val methodsElement = parameterListOwner.getParameterByIndexOrName(0, "methods")
        // An array literal such as ['GET', 'POST'] becomes "GET | POST", with one entry for each
        // string value that resolves.
        if (methodsElement is ArrayCreationExpression) {
            return methodsElement.getStringValues(stringValueResolver)
                .joinToString(" | ") { it.value }
        }

        // A single string is used as it is. When no value resolves, the method reads "Undefined".
        return methodsElement.getStringValue(stringValueResolver)?.value ?: "Undefined"
    }

    override fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        parameterListOwner: ParameterListOwner,
        stringValueResolver: StringValueResolver,
    ): RouteTarget {
        // Without a target argument the route gets RouteTarget.EMPTY, and the factory is never
        // called.
        val targetElement = getTargetElement(parameterListOwner) ?: return RouteTarget.EMPTY

        return ControllerRouteTargetFactory.getRouteTarget(groupInfo, targetElement, stringValueResolver)
    }
}
