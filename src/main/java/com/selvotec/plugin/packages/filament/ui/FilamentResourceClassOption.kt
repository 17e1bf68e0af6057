/*
 * Defines a generation option whose string field offers subclasses of the Filament Resource base
 * class found in the project, starting from the given default value.
 */
package com.selvotec.plugin.packages.filament.ui

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.SubclassesClassNameFieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption

class FilamentResourceClassOption @JvmOverloads constructor(id: String, title: String = "Resource class") :
    CodeGenerationOption(id, title, "", "") {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        // currentModuleName is not used, so the subclass search is the same for every module.
        return SubclassesClassNameFieldProvider.create(
            this,
            settings.project,
            "\\Filament\\Resources\\Resource",
            defaultValue
        )
    }
}
