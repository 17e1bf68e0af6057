/*
 * Defines the "Create Livewire Volt Component" generation action. It sets the action's id, title,
 * template name and root option, and supplies the generator, name completion, view-name validation
 * and input label the action uses.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.EmptyDirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ViewNameValidator

/**
 * The id matches the prefix of the option key "createLivewireVoltComponent.root" that
 * LivewireVoltCodeGenerator reads.
 */
class LivewireVoltComponentCodeGenerationSettings  : CodeGenerationSettings(
    "createLivewireVoltComponent",
    "Create Livewire Volt Component",
    templateName = "Laravel Ideal Livewire Volt Component",
    options = listOf(LivewireVoltRootOption())
) {
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings): LivewireVoltCodeGenerator {
        // Each call builds a new generator that holds this settings object and the given name and
        // project settings.
        return LivewireVoltCodeGenerator(generationClassName, this, settings)
    }

    override fun getCompletionProvider(settings: LaravelIdeaSettings): EmptyDirectoryBasedCompletionProvider {
        return EmptyDirectoryBasedCompletionProvider
    }

    override fun getValidator(): ViewNameValidator {
        return ViewNameValidator.INSTANCE
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        return "Component name:"
    }
}
