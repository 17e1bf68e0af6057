/*
 * Presents an option as a combo box over fixed pairs of strings, with empty values allowed in the
 * template. The defaultValue argument of getStringFieldProvider is not used; the constructor's
 * default is kept by the base class.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider

class ComboBoxOption(
    id: String,
    title: String,
    templateVariableName: String,
    defaultValue: String,
    private val options: List<Pair<String, String>>,
) : CodeGenerationOption(id, title, templateVariableName, defaultValue, true) {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName : String
    ): FieldProvider = ComboBoxStringFieldProvider(this, settings, options)
}
