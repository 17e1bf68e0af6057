/*
 * Defines the translation-mode option for Nova resource generation, stored under
 * "createNovaResource.translation" with NO as its default and edited as a combo box of the three
 * mode strings.
 */
package com.selvotec.plugin.packages.nova

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption

class NovaResourceFieldTranslationOption : CodeGenerationOption(
    "createNovaResource.translation",
    "Translation",
    "",
    NO
)
{
    companion object
    {
        const val NO = "no translation"
        const val FIELD_NAME = "based on field name with prefix"
        const val TITLE = "based on title"
    }

    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider
    {
        // The constants' text is the stored option value, so changing one changes the string that
        // NovaResourceCodeGenerator reads from the options.
        return ComboBoxStringFieldProvider(this, settings, listOf(NO, FIELD_NAME, TITLE))
    }
}
