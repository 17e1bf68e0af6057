/*
 * Defines a reusable option for choosing an Eloquent model class, with a title and variable name
 * the caller can override and an empty base default. Its field comes from
 * SubclassesClassNameFieldProvider.createForEloquentModel.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.SubclassesClassNameFieldProvider

class EloquentClassOption(
    id: String,
    title: String = "Eloquent class",
    private val optional: Boolean = false,
    templateVariableName: String = "ELOQUENT_CLASS"
) : CodeGenerationOption(
    id = id,
    title = title,
    templateVariableName = templateVariableName,
    defaultValue = ""
) {
    /**
     * The caller's defaultValue is forwarded here, not the empty string given to the base class.
     */
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        return SubclassesClassNameFieldProvider.createForEloquentModel(this, settings.project, defaultValue, optional)
    }
}
