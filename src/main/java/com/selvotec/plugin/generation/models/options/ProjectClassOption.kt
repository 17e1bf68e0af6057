/*
 * Defines a reusable option for choosing any project class. The caller supplies the id, title,
 * variable name and optional flag, and the base default is empty. The option is rendered through
 * ProjectClassNameFieldProvider.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.ProjectClassNameFieldProvider

class ProjectClassOption(
    id: String,
    title: String,
    templateVariableName: String,
    private val optional: Boolean = false
) : CodeGenerationOption(
    id = id,
    title = title,
    templateVariableName = templateVariableName,
    defaultValue = "",
) {
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        // Unlike the other class options, this one does not pass defaultValue; the provider gets
        // only this option, the project and the optional flag.
        return ProjectClassNameFieldProvider(this, settings.project, optional)
    }
}
