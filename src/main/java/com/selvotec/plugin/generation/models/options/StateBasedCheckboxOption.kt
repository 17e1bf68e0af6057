/*
 * Defines a checkbox that has no template variable. Its state is read from and written to the
 * settings through lambdas supplied by the caller.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class StateBasedCheckboxOption(
    id: String,
    title: String,
    private val getValue: (LaravelIdeaSettings) -> Boolean,
    private val setValue: (LaravelIdeaSettings, Boolean) -> Unit,
    defaultValue: Boolean
) : CheckboxOption(
    id = id,
    title = title,
    templateVariableName = "",
    isChecked = defaultValue,
) {
    override fun getCurrentValue(settings: LaravelIdeaSettings): String {
        // The boolean is converted with toOptionValue, and saveValue treats only "1" as true, so
        // these two must agree on their encoding.
        return getValue(settings).toOptionValue()
    }

    override fun saveValue(settings: LaravelIdeaSettings, value: String) {
        // Only the exact string "1" stores true; any other value, including an empty string,
        // stores false.
        setValue(settings, value == "1")
    }
}
