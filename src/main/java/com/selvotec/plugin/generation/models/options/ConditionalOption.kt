/*
 * Wraps another option so that its input field is used only when a settings-based condition holds.
 * The id, title, template name, default and empty-value flag are copied from the wrapped option
 * once, at construction. The label, reads and writes are forwarded to the wrapped option.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import javax.swing.JComponent

class ConditionalOption(
    private val showCondition: (settings: LaravelIdeaSettings) -> Boolean?,
    private val wrapperOption: CodeGenerationOption,
    private val defaultValueForFalseCondition: String = "",
    ) : CodeGenerationOption(wrapperOption.id, wrapperOption.title, wrapperOption.templateVariableName, wrapperOption.defaultValue, wrapperOption.allowEmptyValuesInTemplate) {

    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName : String
    ): FieldProvider {
        // A null result is treated like false: both return EmptyStringFieldProvider with
        // defaultValueForFalseCondition, which is "" unless another value is given.
        return if (showCondition(settings) == true)
            wrapperOption.getStringFieldProvider(settings, defaultValue, currentModuleName)
        else EmptyStringFieldProvider(defaultValueForFalseCondition)
    }

    override fun createLabel(): JComponent? {
        return wrapperOption.createLabel()
    }

    /**
     * Forwarding keeps any getCurrentValue or saveValue override in the wrapped option in effect.
     * The inherited versions would use only the copied id and default.
     */
    override fun getCurrentValue(settings: LaravelIdeaSettings): String {
        return wrapperOption.getCurrentValue(settings)
    }

    override fun saveValue(settings: LaravelIdeaSettings, value: String) {
        wrapperOption.saveValue(settings, value)
    }
}
