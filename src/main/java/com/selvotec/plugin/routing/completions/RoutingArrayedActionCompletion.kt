/*
 * Adds route GET-parameter completion to a string unless the string is the action element of a
 * [controller, action] array, which getControllerClassName detects. The constructor flag alone
 * decides whether the GET-parameter completion runs, and getGotoTargets only defers to the
 * interface default.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class RoutingArrayedActionCompletion(
	private val completeRouteGetParameters: Boolean
) : StringCompletion {
	companion object {
		/**
		 * One instance, built with false, is shared by every completion object.
		 */
		private val routeGetParametersCompletion = RouteGetParameterCompletion(false)
	}

	override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
		// skip the action element of a [controller, action] array
		if (getControllerClassName(target.element) !== null) {
			return
		}

		if (completeRouteGetParameters) {
			routeGetParametersCompletion.complete(context, target, set)
		}
	}

	override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
		return super.getGotoTargets(context, target)
	}
}
