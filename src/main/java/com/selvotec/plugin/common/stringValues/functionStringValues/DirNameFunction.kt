/*
 * Resolves a call to a string by passing its resolved first argument to getDirName, optionally
 * with a second argument as an integer, and keeps the first argument's dependencies.
 */
package com.selvotec.plugin.common.stringValues.functionStringValues

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.lorlalin.plugin_pack.strings.getDirName

class DirNameFunction : FunctionStringValue {
    override fun get(
        function: FunctionReference,
        resolver: StringValueResolver,
        depth: Int
    ): StringValue? {
        if (function.parameters.isEmpty()) return null

        val firstParameterValue = resolver.recursiveGet(function.parameters[0], depth + 1) ?: return null

        if (function.parameters.size == 1) return StringValue(getDirName(firstParameterValue.value), firstParameterValue.dependencies)

        val secondParameter = function.parameters[1] as? PhpExpression ?: return null
        // Only a literal integer is accepted: the text "2" gives 2, while a variable such as $n
        // fails toIntOrNull and the whole call resolves to null.
        val secondValue = secondParameter.text.toIntOrNull() ?: return null

        return StringValue(getDirName(firstParameterValue.value, secondValue), firstParameterValue.dependencies)
    }
}
