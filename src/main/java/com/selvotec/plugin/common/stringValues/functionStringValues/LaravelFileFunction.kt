/*
 * Builds a path string from a prefix computed from the call's element plus the resolved first
 * argument.
 */
package com.selvotec.plugin.common.stringValues.functionStringValues

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver

class LaravelFileFunction(private val prefix: (PsiElement) -> String) : FunctionStringValue {
    override fun get(
        function: FunctionReference,
        resolver: StringValueResolver,
        depth: Int
    ): StringValue? {
        if (function.parameters.isEmpty()) {
            // With no argument, slashes are stripped from both ends of the prefix, so "/storage/"
            // becomes "storage".
            return StringValue(prefix(function).trim('/'))
        }

        val parameterValue = resolver.recursiveGet(function.parameters[0], depth + 1) ?: return null
        // Only leading slashes of the argument are removed: prefix "storage/" and argument "/logs"
        // give "storage/logs".
        return StringValue(
            prefix(function) + parameterValue.value.trimStart('/'),
            parameterValue.dependencies
        )
    }
}
