/*
 * Declares a free-text code generation option whose input field is built by
 * TextStringFieldProvider, configured with the tooltip, optional, save-user-values and
 * simple-identifier flags given at construction.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.TextStringFieldProvider

class TextOption(
    id: String,
    title: String,
    templateVariableName: String = "",
    private val tooltip: String? = null,
    private val optional: Boolean = false,
    allowEmptyValuesInTemplate: Boolean = false,
    private val saveUserValues: Boolean = true,
    private val isSimpleIdentifier: Boolean = false
) : CodeGenerationOption(id, title, templateVariableName, "", allowEmptyValuesInTemplate) {

    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        // The defaultValue passes straight through to the provider, while currentModuleName is
        // ignored, so the same field results whatever module is active.
        return TextStringFieldProvider(this, settings, defaultValue, tooltip, optional, saveUserValues, isSimpleIdentifier)
    }
}
