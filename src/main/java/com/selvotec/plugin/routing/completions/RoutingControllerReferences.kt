/*
 * Gives a string one RouteClassReference built from the route info that the project's dynamic
 * routing config resolves for the completion context. When that lookup returns null, the string
 * gets no references.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.routing.references.route.RouteClassReference

class RoutingControllerReferences : StringReferences {
	override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
		val routeInfo = context.settings.dynamicConfig.routing.getRouteInfoWrapper(context) ?: return emptyList()
		return listOf(RouteClassReference(target, routeInfo))
	}
}
