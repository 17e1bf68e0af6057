package com.selvotec.plugin.packages.pest

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.toOptionValue

/**
 * Checkbox keyed createTest.usePestTemplate, checked by default, that only offers its normal field
 * when the Pest package service is enabled.
 */
class UsePestTemplateOption : CheckboxOption(
    "createTest.usePestTemplate",
    "Use Pest template",
    "",
    true,
) {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String,
    ): FieldProvider {
        // The safe call makes the result nullable, so both a missing service and a disabled one
        // fall to else, which fixes the option's value to false.
        return when (settings.project.getService(PestPackage::class.java)?.enabled()) {
            true -> super.getStringFieldProvider(settings, defaultValue, currentModuleName)
            else -> EmptyStringFieldProvider(false.toOptionValue())
        }
    }
}
