/*
 * Parses a controller call string: the text after the first '@' is the action, and the rest splits
 * after its last backslash into namespace, keeping that backslash, and controller.
 */
@file:JvmName("ControllerActionCallKt")

package com.selvotec.plugin.routing.helpers

fun String.getControllerActionCall() : ControllerActionCall {
	var action = ""
	var namespacedController: String = this
	val actionIndex = this.indexOf('@')
	if (actionIndex != -1) {
		action = this.substring(actionIndex + 1)
		namespacedController = this.substring(0, actionIndex)
	}

	// For example, App\Http\UserController@show gives App\Http\, UserController and show; with no
	// '@' the action stays empty.
	val namespaceIndex = namespacedController.lastIndexOf('\\')

	return if (namespaceIndex != -1) {
		ControllerActionCall(
			namespacedController.substring(0, namespaceIndex + 1), // include the "\"
			namespacedController.substring(namespaceIndex + 1),
			action
		)
	} else {
		ControllerActionCall(
			"", namespacedController, action
		)
	}
}
