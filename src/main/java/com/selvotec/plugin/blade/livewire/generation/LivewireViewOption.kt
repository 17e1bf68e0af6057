/*
 * Text option for the Livewire view name, exposed to templates as VIEW_NAME and prefilled with
 * livewire.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption

class LivewireViewOption : CodeGenerationOption(
    "createLivewireComponent.view",
    "View name",
    templateVariableName = "VIEW_NAME",
    defaultValue = "livewire."
) {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        // Ignores the defaultValue and currentModuleName parameters and always prefills from the
        // option's own defaultValue property.
        return EmptyStringFieldProvider(this.defaultValue)
    }
}
