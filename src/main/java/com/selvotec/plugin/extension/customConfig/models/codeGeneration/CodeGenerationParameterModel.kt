/*
 * Holds one parameter from a custom code-generation config and turns it into a generation option,
 * picking the option kind from its type string.
 */
package com.selvotec.plugin.extension.customConfig.models.codeGeneration

import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.options.ComboBoxOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.options.ProjectClassOption
import com.selvotec.plugin.generation.models.options.TextOption

class CodeGenerationParameterModel {
    var id = ""
    var name = ""
    var type = "string"
    var variable = ""
    var optional = true
    var defaultValue = ""
    var options: Map<String, String> = mapOf()

    /**
     * Returns null for an unrecognised type; for "checkbox", any non-empty defaultValue makes the
     * box start checked, and only an empty one leaves it unchecked.
     */
    fun createOption(): CodeGenerationOption? {
        return when (type) {
            "string" -> TextOption(id, name, variable, null, optional, optional)
            "combobox" -> {
                // A combobox needs at least two choices, so with zero or one entry no option is
                // created at all.
                if (options.size < 2) {
                    return null
                }

                // Each map entry becomes a key/value pair, kept in the map's own iteration order.
                ComboBoxOption(id, name, variable, defaultValue, options.map {
                    Pair(it.key, it.value)
                })
            }
            "class" -> ProjectClassOption(id, name, variable, optional)
            "eloquent_class" -> EloquentClassOption(id, name, optional, variable)
            "checkbox" -> CheckboxOption(id, name, variable, defaultValue != "")
            else -> null
        }
    }
}
