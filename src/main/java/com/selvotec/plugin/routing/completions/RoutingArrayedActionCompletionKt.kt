/*
 * Returns the controller name of a [controller, action] array when the given element is its second
 * value. The element's grandparent must be an array literal with at least two values, and the
 * result is the first value's string, or null.
 */
@file:JvmName("RoutingArrayedActionCompletionKt")

package com.selvotec.plugin.routing.completions

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getValues

internal fun getControllerClassName(element: PsiElement): String? {
	if (element.parent === null) {
		return null
	}

	val parent = element.parent.parent
	if (parent !is ArrayCreationExpression) {
		return null
	}

	val values = parent.getValues()
	if (values.size < 2) {
		return null
	}

	if (values[1] != element) {
		return null
	}

	return values[0].getStringValue()?.value
}
