@file:JvmName("ControllerActionsKt")

package com.selvotec.plugin.routing.helpers

import com.jetbrains.php.lang.psi.elements.PhpClass

/**
 * The invokable flag is set apart from the filter: __invoke counts for it even though its "__"
 * name keeps it out of actions.
 */
fun PhpClass.getControllerActions(): ControllerActions {
/**
 * A controller is "invokable" when it defines an __invoke method.
 *
 * Its actions are the public, non-static, non-magic methods.
 */

	val invokable = this.findMethodByName("__invoke") != null

	val actions = this.methods
		.filter { method ->
			if (!method.access.isPublic || method.isStatic) return@filter false // only public non-static methods

			if (method.name.startsWith("__")) return@filter false // no php magic methods

			// A method whose containing class is unknown is dropped.
			val fqn = method.containingClass?.presentableFQN ?: return@filter false

			// Methods of Illuminate or Laravel classes are excluded, except Illuminate\Foundation\Auth ones other than AuthorizesRequests
			(
					!(fqn.startsWith("Illuminate\\") || fqn.startsWith("Laravel\\"))
							|| (fqn.startsWith("Illuminate\\Foundation\\Auth")
							&& fqn != "Illuminate\\Foundation\\Auth\\Access\\AuthorizesRequests"
							)
					)
		}
	return ControllerActions(
		invokable, actions
	)
}
