/*
 * Presents the component type as a combo box over a list of types fixed by the subclass. Every
 * subclass stores its value under the same id and defaults to "Blade only".
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider

abstract class BaseBladeComponentTypeOption(
    private val types: List<String>
) : CodeGenerationOption("createBladeComponent.type", "Component type", "TYPE", "Blade only") {
    /**
     * Read only when getStringFieldProvider runs, so it must be assigned before the field is
     * created for it to reach the combo box.
     */
    var onChange: ((String) -> Unit)? = null

    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        return ComboBoxStringFieldProvider(this, settings, types, onChange = onChange)
    }
}
