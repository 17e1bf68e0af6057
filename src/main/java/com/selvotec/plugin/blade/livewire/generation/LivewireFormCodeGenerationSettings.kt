/*
 * Defines the generation settings for Livewire form classes: namespace Livewire\Forms, base class
 * \Livewire\Form, and the suffix "Form" on generated class names. An Eloquent class option is
 * required, not optional. Generation is delegated to LivewireFormCodeGenerator, which receives
 * these settings as its generation settings.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

class LivewireFormCodeGenerationSettings : ClassCodeGenerationSettings(
    "createLivewireForm",
    "Create Livewire Form",
    defaultNamespace = "Livewire\\Forms",
    defaultBaseClass = "\\Livewire\\Form",
    classSuffix = "Form",
    templateName = "Laravel Ideal Generated Code",
    options = listOf(
        EloquentClassOption("createLivewireForm.eloquentClass", optional = false)
    )
) {
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings): LivewireFormCodeGenerator {
        return LivewireFormCodeGenerator(generationClassName, this, settings)
    }
}
