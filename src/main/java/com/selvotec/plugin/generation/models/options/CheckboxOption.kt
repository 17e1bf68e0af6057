/*
 * Base for on/off options. The initial state is stored as "1" or "" through toOptionValue, and the
 * field is a CheckboxBooleanFieldProvider bound to this option and settings. createLabel returns
 * null, so no "title:" label is made.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.CheckboxBooleanFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import javax.swing.JComponent

open class CheckboxOption(
    id: String = "",
    title: String = "",
    templateVariableName: String = "",
    isChecked: Boolean = true,
) : CodeGenerationOption(id, title, templateVariableName, isChecked.toOptionValue()) {

    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName : String
    ): FieldProvider {
        return CheckboxBooleanFieldProvider(this, settings)
    }

    override fun createLabel(): JComponent? = null
}
