/*
 * Pairs whether a controller defines __invoke with its action methods.
 */
package com.selvotec.plugin.routing.helpers

import com.jetbrains.php.lang.psi.elements.Method

data class ControllerActions(
	val invokable: Boolean,
	val actions: List<Method>
)
