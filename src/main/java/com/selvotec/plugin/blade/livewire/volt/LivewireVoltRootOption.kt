/*
 * Supplies the "Component Root Folder" field for generating Volt components. When the Volt package
 * service is enabled, a single root becomes a fixed value and several roots become a combo box.
 * Otherwise the field defaults to the livewire folder under the default views path.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.lorlalin.plugin_pack.strings.clearFileName

class LivewireVoltRootOption : CodeGenerationOption(
    "createLivewireVoltComponent.root",
    "Component Root Folder",
    "",
    ""
) {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        val packageSupport = settings.project.getService(LivewireVoltPackage::class.java)
        if (packageSupport?.enabled() == true) {
            val roots = packageSupport.roots
            if (roots.isNotEmpty()) {
                // The fixed field is used when exactly one root exists, such as a single mounted
                // folder. Several mounted folders, or the two-folder fallback from roots, give a
                // combo box instead.
                return if (roots.size == 1) {
                    EmptyStringFieldProvider(roots.first())
                } else {
                    ComboBoxStringFieldProvider(this, settings, roots)
                }
            }
        }

        // Reached when the Volt service is missing or not enabled for the project, or when roots
        // comes back empty.
        return defaultValue(settings)
    }

    private fun defaultValue(settings: LaravelIdeaSettings): EmptyStringFieldProvider {
        return EmptyStringFieldProvider(
            settings.views.defaultViewsPath.clearFileName() + "/livewire"
        )
    }
}
