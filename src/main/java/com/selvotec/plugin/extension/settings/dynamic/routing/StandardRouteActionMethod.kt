/*
 * Describes a route call with a fixed HTTP method whose URL and target arguments sit at
 * configurable one-based positions, also matched by parameter name. A null position turns that
 * lookup off. A null factory makes getRouteTarget return RouteTarget.EMPTY. The standard factory
 * builds the common layout of URL first and target second, with ControllerRouteTargetFactory as
 * the default factory.
 */
package com.selvotec.plugin.extension.settings.dynamic.routing

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.selvotec.plugin.common.helpers.getParameterByIndexOrName
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget
import com.selvotec.plugin.routing.models.targets.ControllerRouteTargetFactory
import com.selvotec.plugin.routing.models.targets.RouteTargetFactory

class StandardRouteActionMethod(
    private val urlIndex: Int?,
    private val targetIndex: Int?,
    private val httpMethod: String,
    private val routeTargetFactory: RouteTargetFactory? = null,
    private val urlParameterName: String = "uri",
    private val controllerParameterName: String = "action",
) : RouteActionMethod {
    override fun getUrl(parameterListOwner: ParameterListOwner): PsiElement? {
        // Subtracts one from the one-based position, so urlIndex 1 asks for the argument at index
        // 0 or the argument named urlParameterName.
        return urlIndex?.let { parameterListOwner.getParameterByIndexOrName(it - 1, urlParameterName) }
    }

    override fun getTargetElement(parameterListOwner: ParameterListOwner): PsiElement? {
        return targetIndex?.let { parameterListOwner.getParameterByIndexOrName(it - 1, controllerParameterName) }
    }

    override fun getHttpMethod(
        parameterListOwner: ParameterListOwner,
        stringValueResolver: StringValueResolver,
    ): String {
        return httpMethod
    }

    override fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        parameterListOwner: ParameterListOwner,
        stringValueResolver: StringValueResolver,
    ): RouteTarget {
        // Checked before the target lookup, so no argument is read when no factory is set.
        val routeTargetFactory = routeTargetFactory ?: return RouteTarget.EMPTY
        val targetElement = getTargetElement(parameterListOwner) ?: return RouteTarget.EMPTY

        return routeTargetFactory.getRouteTarget(groupInfo, targetElement, stringValueResolver)
    }

    companion object {
        /**
         * The factory default here is ControllerRouteTargetFactory, unlike the constructor's null,
         * so standard routes resolve controller targets unless a caller passes another factory.
         */
        fun standard(
            method: String,
            urlParameterName: String = "uri",
            controllerParameterName: String = "action",
            routeTargetFactory: RouteTargetFactory? = ControllerRouteTargetFactory,
        ): StandardRouteActionMethod {
            return StandardRouteActionMethod(
                urlIndex = 1,
                targetIndex = 2,
                httpMethod = method,
                urlParameterName = urlParameterName,
                controllerParameterName = controllerParameterName,
                routeTargetFactory = routeTargetFactory,
            )
        }
    }
}
