/*
 * Contract for reading the arguments of a route-registering call: which argument holds the URL,
 * which holds the target, what HTTP method the call stands for, and how to build its route target.
 */
package com.selvotec.plugin.extension.settings.dynamic.routing

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget

interface RouteActionMethod {
    fun getUrl(parameterListOwner: ParameterListOwner): PsiElement?
    fun getTargetElement(parameterListOwner: ParameterListOwner): PsiElement?

    fun getHttpMethod(parameterListOwner: ParameterListOwner, stringValueResolver: StringValueResolver): String

    /**
     * The result is never null. Both implementations here fall back to RouteTarget.EMPTY when no
     * target can be built.
     */
    fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        parameterListOwner: ParameterListOwner,
        stringValueResolver: StringValueResolver,
    ): RouteTarget
}
