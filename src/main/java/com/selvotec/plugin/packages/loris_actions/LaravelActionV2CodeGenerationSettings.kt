package com.selvotec.plugin.packages.loris_actions

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

class LaravelActionV2CodeGenerationSettings : ClassCodeGenerationSettings(
    "createLaravelAction",
    "Create Laravel Action",
    "Actions",
    "",
    "",
    "Laravel Ideal Generated Code",
    settings = listOf(
        CheckboxOption("createLaravelAction.asController", "Include AsController part", isInitiallySelected = true),
        CheckboxOption("createLaravelAction.asCommand", "Include AsCommand part", isInitiallySelected = false),
        CheckboxOption("createLaravelAction.asListener", "Include AsListener part", isInitiallySelected = true),
        CheckboxOption(
            "createLaravelAction.asAction",
            "One 'use AsAction;' instead of separated trait calls",
            isInitiallySelected = true,
        ),
        EloquentClassOption(
            "createLaravelAction.eloquentClass",
            "Eloquent model (optional, fills rules() method)",
            nullable = true,
        ),
    ),
) {

    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings) =
        LaravelActionCodeGenerator(generationClassName, this, settings)

    override fun getNameLabel(settings: LaravelIdeaSettings) = "Action class name:"
}
