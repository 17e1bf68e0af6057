/*
 * Defines the generation settings for a Livewire class component: the dialog title and default
 * namespace come from the given LivewireVersion, and the base class is Livewire\Component with no
 * class suffix. Two options are declared, an "Inline" checkbox and a view option. The settings
 * hand a LivewireComponentCodeGenerator to the generation flow and validate names with the Blade
 * component validator. They also supply folder completion rooted at the first Livewire view root,
 * and add an editor for the view name base to the form.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.LivewireVersion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.OptionCodeContainerEditor
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.ComponentFolderCompletionProvider
import com.selvotec.plugin.generation.ui.validators.BladeComponentNameValidator
import com.selvotec.plugin.packages.getPackageIfEnabled
import com.lorlalin.plugin_pack.container.FormContainer

class LivewireComponentCodeGenerationSettings(
    version: LivewireVersion
) : ClassCodeGenerationSettings(
    "createLivewireComponent",
    title = if (version.hasV4Structure()) "Create Livewire Class Component" else "Create Livewire Component",
    defaultNamespace = version.rootLivewireDefaultNamespace(),
    defaultBaseClass = "Livewire\\Component",
    classSuffix = "",
    templateName = "Laravel Ideal Livewire Component",
    options = listOf(
        CheckboxOption("createLivewireComponent.inline", "Inline", "INLINE", false),
        LivewireViewOption(),
    )
) {
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings): LivewireComponentCodeGenerator {
        return LivewireComponentCodeGenerator(generationClassName, this, settings)
    }

    override fun getCompletionProvider(settings: LaravelIdeaSettings): ComponentFolderCompletionProvider {
        return ComponentFolderCompletionProvider(
            { settings.getPackageIfEnabled(LivewireSettings::class.java)?.components?.roots?.viewRoots?.firstOrNull()?.let {
                settings.getProjectFile("/$it")
            }},
            { true },
            {
                // Reads the inline checkbox's current value each time the lambda runs, so the
                // result follows the checkbox as the user toggles it.
                val inlineOption = options.firstOrNull { it.id == "createLivewireComponent.inline" }
                val inlineValue = inlineOption?.getCurrentValue(settings)
                // True unless the checkbox value is exactly "1", so a missing option or null value
                // also counts as not inline.
                inlineValue != "1"
            }
        )
    }

    override fun getValidator(): BladeComponentNameValidator {
        return BladeComponentNameValidator.INSTANCE
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        return "Class or component name:"
    }

    override fun addAdditionalEditors(settings: LaravelIdeaSettings, container: FormContainer) {
        // The parent editors are added first, so the view name base editor appears after them in
        // the form.
        super.addAdditionalEditors(settings, container)

        // Add our view option
        val viewOption = options.first { it.id == "createLivewireComponent.view" }
        container.add(
            OptionCodeContainerEditor(
                settings,
                viewOption,
                "View name base:"
            )
        )
    }

}
