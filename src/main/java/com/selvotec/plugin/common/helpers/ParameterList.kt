/*
 * Finds call arguments by position or by PHP named-argument label, and pulls out closures passed
 * as arguments.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl

internal fun ParameterListOwner.getParameterByIndexOrName(index: Int, name: String): PsiElement? {
    val param = this.getParameter(index)
    // The positional argument is taken if it has no label or its label equals name, so in f(1, 2)
    // index 1 returns 2 for any name.
    if (param != null && (ParameterListImpl.getNameIdentifier(param)?.text ?: return param) == name) {
        return param
    }
    // Otherwise any argument with that label matches: f(b: 1, a: 2) with index 0 and name "a"
    // returns 2.
    for (parameter in this.parameters) {
        val paramName = ParameterListImpl.getNameIdentifier(parameter) ?: continue
        if (paramName.text == name) {
            return parameter
        }
    }
    return null
}

fun ParameterListOwner.getFunctionParameter(index: Int): Function? {
    var firstChild = this.getParameter(index)?.firstChild
    // Only arguments whose first child is a Function count; any other expression gives null.
    if (firstChild !is Function) {
        return null
    }
    return firstChild
}
