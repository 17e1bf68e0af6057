/*
 * Base for calls whose value comes from the first argument alone: get resolves that argument,
 * hands its text to getValue, and wraps the result with the argument's dependencies.
 */
package com.selvotec.plugin.common.stringValues.functionStringValues

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver

abstract class FirstParameterFunctionStringValue : FunctionStringValue {
    override fun get(
        function: FunctionReference,
        resolver: StringValueResolver,
        depth: Int
    ): StringValue? {
        if (function.parameters.isEmpty()) return null

        val parameterValue = resolver.recursiveGet(function.parameters[0], depth + 1) ?: return null
        val value = getValue(parameterValue.value) ?: return null

        return StringValue(value, parameterValue.dependencies)
    }

    /**
     * Returning null makes the whole call unresolvable.
     */
    abstract fun getValue(parameterValue: String): String?
}
