/*
 * Resolves a function call to a string by resolving its first argument as a key and looking that
 * key up in the project configuration held by LaravelIdeaSettings. When the lookup yields nothing,
 * the resolved second argument is used instead. INSTANCE is a shared, ready-made object.
 */
package com.selvotec.plugin.common.stringValues.functionStringValues

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class ConfigFunction : FunctionStringValue {
    override fun get(function: FunctionReference, resolver: StringValueResolver, depth: Int): StringValue? {
        val parametersAmount = function.parameters.size
        if (parametersAmount > 0) {
            val key = resolver.recursiveGet(function.parameters[0], depth + 1)
            if (key != null) {
                // Both branches compute the same value. The key's dependencies are attached only
                // when there are any, so the result also tracks what the key itself came from.
                return if (key.dependencies.isNotEmpty()) {
                    getConfigValue(function, key, parametersAmount, resolver, depth)
                        ?.addDeps(
                            key.dependencies
                        )
                } else getConfigValue(function, key, parametersAmount, resolver, depth)
            }
        }

        return null
    }

    private fun getConfigValue(
        function: FunctionReference,
        key: StringValue,
        parametersAmount: Int,
        resolver: StringValueResolver,
        depth: Int
    ): StringValue? =
        LaravelIdeaSettings.getInstance(function.project).config.getConfigValue(key.value, depth + 1)
            ?: if (parametersAmount > 1) {
                // The default is used only when the config lookup returns null and a second
                // argument exists. An unresolvable default also makes the whole call resolve to
                // null.
                resolver.recursiveGet(function.parameters[1], depth + 1)
            } else {
                null
            }

    companion object {
        val INSTANCE = ConfigFunction()
    }
}
