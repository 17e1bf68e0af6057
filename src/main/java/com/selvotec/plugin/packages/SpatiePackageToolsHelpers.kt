/*
 * Finds the package name given to a Spatie package tool's fluent configuration by walking back
 * along the call chain to its name() call. It then strips a leading "laravel-".
 */
package com.selvotec.plugin.packages

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStringValue

/**
 * A call such as name('laravel-permission') gives "permission". The result is null if no name()
 * call is found or its first argument is not a string.
 */
fun getSpatieToolPackageName(methodReference: MethodReference): String? {
    return getNameMethodCall(methodReference)
        ?.getParameter(0)
        ?.getStringValue()
        ?.value
        ?.removePrefix("laravel-")
}

// Walks up the fluent call chain looking for the ->name() call
private fun getNameMethodCall(methodReference: MethodReference, depth: Int = 30): MethodReference? {
    // The depth limit stops the walk after 30 chained calls.
    if (depth == 0) {
        return null
    }
    if (methodReference.name == "name") {
        return methodReference
    } else {
        return (methodReference.classReference as? MethodReference)?.let {
            getNameMethodCall(it, depth - 1)
        }
    }
}
