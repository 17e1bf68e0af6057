/*
 * Lets the user pick the Livewire view root directory as a name option. With zero or one root
 * there is no choice; with more roots a combo box is shown. The combo box wrapper keeps the name
 * field's Livewire completion provider pointed at the selected root, both when the component is
 * created and on each change.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.generation.completion.LivewireViewBasedCompletionProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.selvotec.plugin.packages.getPackageIfEnabled

import javax.swing.JComponent

class LivewireViewRootOption : CodeGenerationOption(
    "createLivewireFileComponent.viewDirectory",
    "Directory",
    isNameOption = true
) {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        // If Livewire is disabled or lists no view roots, the field falls back to an empty string.
        val livewireSettings = settings.getPackageIfEnabled(LivewireSettings::class.java) ?: return EmptyStringFieldProvider("")
        val viewRoots = livewireSettings.components.roots.viewRoots.takeIf { it.isNotEmpty() } ?: return EmptyStringFieldProvider("")
        // A single root is used directly, with no combo box.
        if (viewRoots.size == 1) return EmptyStringFieldProvider(viewRoots.first())

        // Each root serves as both label and value. The stored default is preselected only if it
        // is still a root, so roots a and b with default c start with no preselection.
        return LivewireViewRootFieldProvider(
            this,
            settings,
            viewRoots.map { it to it },
            defaultValue?.takeIf { viewRoots.contains(it) }
        )
    }

    private class LivewireViewRootFieldProvider(
        option: CodeGenerationOption,
        settings: LaravelIdeaSettings,
        options: List<Pair<String, String>>,
        selectedValue: String? = null
    ): FieldProvider {
        /**
         * Stays null until createComponent runs, so earlier changes update nothing. It also stays
         * null when the name field's provider is of another type.
         */
        private var currentCompletionProvider: LivewireViewBasedCompletionProvider? = null
        private val comboBoxProvider: ComboBoxStringFieldProvider = ComboBoxStringFieldProvider(
            option,
            settings,
            options,
            selectedValue,
            onChange = { newValue ->
                currentCompletionProvider?.setViewRoot(newValue)
            }
        )

        override fun createComponent(nameField: NameField): JComponent {
            currentCompletionProvider = nameField.completionProvider as? LivewireViewBasedCompletionProvider
            // Syncs the provider with the current combo value, so it starts on the preselected
            // root instead of waiting for a change.
            currentCompletionProvider?.setViewRoot(comboBoxProvider.getStringValue())

            return comboBoxProvider.createComponent(nameField)
        }

        override fun getStringValue(): String {
            return comboBoxProvider.getStringValue()
        }

        override fun validate(): ValidationInfo? {
            return comboBoxProvider.validate()
        }
    }
}
