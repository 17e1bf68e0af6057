/*
 * Shows a boolean code-generation option as a checkbox, taking its starting state from the
 * settings and writing the chosen state back when the value is read.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.options.toOptionValue
import com.selvotec.plugin.generation.nameFields.NameField

import javax.swing.JCheckBox

class CheckboxBooleanFieldProvider(
    private val option: CodeGenerationOption,
    private val settings: LaravelIdeaSettings
) : FieldProvider {
    /**
     * The checkbox is built lazily, on first access, ticked according to the option's stored
     * boolean value.
     */
    private val checkbox by lazy {
        JCheckBox(option.title, option.getCurrentBooleanValue(settings))
    }

    override fun createComponent(nameField: NameField): JCheckBox = checkbox

    /**
     * Reading the value also saves it, so each call stores the user's current choice in settings.
     */
    override fun getStringValue(): String {
        val value = checkbox.isSelected.toOptionValue()

        option.saveValue(settings, value)

        return value
    }

    /**
     * A checkbox has no invalid state, so this returns null.
     */
    override fun validate(): ValidationInfo? = null
}
