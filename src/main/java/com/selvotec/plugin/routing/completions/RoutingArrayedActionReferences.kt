/*
 * Gives the action string of a [controller, action] array one RouteArrayedActionReference that
 * carries the controller name. Any other string gets an empty list, as does one whose first array
 * value has no string value.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.routing.references.RouteArrayedActionReference

class RoutingArrayedActionReferences : StringReferences {
	override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
		val controllerClassName = getControllerClassName(target.element) ?: return emptyList()
		return listOf(RouteArrayedActionReference(target, controllerClassName))
	}
}
