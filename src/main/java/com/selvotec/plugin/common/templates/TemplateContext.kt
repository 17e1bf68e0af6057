/*
 * Resolves variable names and applies mutator chains during one render.
 */
package com.selvotec.plugin.common.templates

import java.util.Date

class TemplateContext(
    val variables: Map<String, String>,
    private val mutators: Map<String, (String, String?) -> String>,
) {

    fun getVariableValue(name: String): String? {
        // Caller variables are checked first, so a supplied CURRENT_TIME overrides the clock, and
        // an unknown name yields null.
        return variables[name] ?: getSystemVariable(name)
    }

    private fun getSystemVariable(name: String) = when (name) {
        "CURRENT_TIME" -> Template.dateFormat.format(Date())
        else -> null
    }

    fun mutate(original: String, variableMutators: List<VariableMutator>): String {
        var result = original
        variableMutators.forEach {
            // Unknown mutator names are skipped; each known mutator receives the previous result,
            // so the order of the list matters.
            val mutator = mutators[it.first]
            if (mutator != null) {
                result = mutator.invoke(result, it.second)
            }
        }

        return result
    }
}
