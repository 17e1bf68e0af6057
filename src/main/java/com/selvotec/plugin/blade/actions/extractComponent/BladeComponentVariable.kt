/*
 * Describes one component variable; rename rewrites each $name followed by a non-word character to
 * the new name, keeping that character.
 */
package com.selvotec.plugin.blade.actions.extractComponent

import com.selvotec.plugin.generation.helpers.VariableType

data class BladeComponentVariable(val name: String, val type: VariableType = VariableType(), var enabled: Boolean = true) {
    var resultVariableName = name

    fun rename(bladeCode: String): String {
        if (resultVariableName == name) return bladeCode
        return "\\$$name[^\\w]".toRegex().replace(bladeCode) {
            "$$resultVariableName${it.value.last()}"
        }
    }
}
