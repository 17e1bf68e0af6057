/*
 * Base for the code-generation options. Each subclass supplies its own field provider, while
 * values are read and written through the personal settings, keyed by id, with defaultValue as the
 * fallback.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import javax.swing.JComponent
import javax.swing.JLabel

abstract class CodeGenerationOption(
    var id: String = "",
    var title: String = "",
    var templateVariableName: String = "",
    var defaultValue: String = "",
    var allowEmptyValuesInTemplate: Boolean = false,
    val isNameOption: Boolean = false,
) {
    abstract fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName : String
    ): FieldProvider

    open fun getCurrentValue(settings: LaravelIdeaSettings): String {
        return settings.personalSettings().getGenerationOption(id, defaultValue)
    }

    /**
     * True only when the stored value is exactly "1", the form toOptionValue writes for true.
     */
    fun getCurrentBooleanValue(settings: LaravelIdeaSettings): Boolean {
        return getCurrentValue(settings).toOptionBooleanValue()
    }

    open fun saveValue(settings: LaravelIdeaSettings, value: String) {
        settings.personalSettings().setGenerationOption(id, value, defaultValue)
    }

    /**
     * The label is the title followed by a colon, such as "Component type:"; CheckboxOption
     * returns null to drop it.
     */
    open fun createLabel(): JComponent? = JLabel("$title:")
}
