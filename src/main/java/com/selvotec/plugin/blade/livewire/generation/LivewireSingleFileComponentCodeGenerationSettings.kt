/*
 * Registers the Livewire single-file component generator with the same directory and emoji options
 * as the multi-file variant. The generator type, completion provider, validator and label are
 * shared between the two.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.selvotec.plugin.blade.livewire.generation.completion.LivewireViewBasedCompletionProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.validators.DirectoryNameValidator

class LivewireSingleFileComponentCodeGenerationSettings : CodeGenerationSettings(
    "createLivewireSingleFileComponent",
    "Create Livewire Single File Component",
    options = listOf(LivewireViewRootOption(), LivewireViewEmojiOption())
) {
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings): LivewireFileComponentCodeGenerator {
        // Passing true here is the only behavioural difference from the multi-file settings.
        return LivewireFileComponentCodeGenerator(generationClassName, settings, true)
    }

    override fun getCompletionProvider(settings: LaravelIdeaSettings): LivewireViewBasedCompletionProvider {
        return LivewireViewBasedCompletionProvider(settings.project)
    }

    override fun getValidator(): DirectoryNameValidator {
        // Uses the shared DirectoryNameValidator instance, so the entered name is checked as a
        // directory name.
        return DirectoryNameValidator.INSTANCE
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        // The label is fixed and does not depend on settings.
        return "Component name:"
    }
}
