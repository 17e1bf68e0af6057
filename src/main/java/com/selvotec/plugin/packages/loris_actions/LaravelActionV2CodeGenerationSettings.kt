/*
 * Declares the createLaravelAction generator entry, its option checkboxes and its optional
 * Eloquent model picker. It also provides the factory that passes this settings object to
 * LaravelActionCodeGenerator. That generator reads the option keys declared here, so a key renamed
 * on one side only no longer links the two.
 */
package com.selvotec.plugin.packages.loris_actions

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

/**
 * Defaults: the controller and listener parts are on, the command part is off, and the single
 * AsAction trait is on. The Eloquent model may be left empty, in which case no rules() method is
 * generated.
 */
class LaravelActionV2CodeGenerationSettings : ClassCodeGenerationSettings(
    "createLaravelAction",
    "Create Laravel Action",
    "Actions",
    "",
    "",
    "Laravel Ideal Generated Code",
    options = listOf(
        CheckboxOption("createLaravelAction.asController", "Include AsController part", isChecked = true),
        CheckboxOption("createLaravelAction.asCommand", "Include AsCommand part", isChecked = false),
        CheckboxOption("createLaravelAction.asListener", "Include AsListener part", isChecked = true),
        CheckboxOption(
            "createLaravelAction.asAction",
            "One 'use AsAction;' instead of separated trait calls",
            isChecked = true,
        ),
        EloquentClassOption(
            "createLaravelAction.eloquentClass",
            "Eloquent model (optional, fills rules() method)",
            optional = true,
        ),
    ),
) {

    /**
     * Passes this object as generationSettings; the Eloquent lookup uses the generator's default
     * lambda.
     */
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings) =
        LaravelActionCodeGenerator(generationClassName, this, settings)

    override fun getNameLabel(settings: LaravelIdeaSettings) = "Action class name:"
}
