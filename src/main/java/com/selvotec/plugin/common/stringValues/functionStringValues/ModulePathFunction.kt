/*
 * Builds a path of the form Modules/<first>/<second> from a call's first two resolved arguments,
 * each passed through clearFileName, and combines both arguments' dependencies.
 */
package com.selvotec.plugin.common.stringValues.functionStringValues

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.lorlalin.plugin_pack.strings.clearFileName

class ModulePathFunction : FunctionStringValue {
    override fun get(
        function: FunctionReference,
        resolver: StringValueResolver,
        depth: Int
    ): StringValue? {
        // Fewer than two arguments, or either argument failing to resolve, gives null rather than
        // a partial path.
        if (function.parameters.size < 2) return null

        val parameterValue = resolver.recursiveGet(function.parameters[0], depth + 1) ?: return null

        val path = resolver.recursiveGet(function.parameters[1], depth + 1) ?: return null

        return StringValue(
            "Modules/" + clearFileName(parameterValue.value) + "/" + clearFileName(path.value),
            parameterValue.dependencies + path.dependencies
        )
    }

}
