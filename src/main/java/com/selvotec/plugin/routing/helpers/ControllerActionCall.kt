/*
 * Holds a split controller call; namespaceWithController joins the two parts without adding a
 * separator.
 */
package com.selvotec.plugin.routing.helpers

data class ControllerActionCall(
	val namespace: String,
	val controller: String,
	val action: String
) {
	val namespaceWithController: String
		get() = namespace + controller
}
