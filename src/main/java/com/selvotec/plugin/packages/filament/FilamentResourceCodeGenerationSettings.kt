package com.selvotec.plugin.packages.filament

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.ConditionalOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.options.toOptionValue
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.EmptyDirectoryBasedCompletionProvider
import com.selvotec.plugin.packages.filament.ui.FilamentOptionsFactory
import com.selvotec.plugin.packages.getPackageIfEnabled

class FilamentResourceCodeGenerationSettings : ClassCodeGenerationSettings(
    settingName = "createFilamentResource",
    buttonText = "Create Filament Resource",
    baseNamespace = "Filament\\Resources",
    modelNamespace = "\\App\\Filament\\Resources\\Resource",
    baseSuffix = "Resource",
    fileTemplateName = "Laravel Ideal Generated Code",
    options = listOf(
        EloquentClassOption("createFilamentResource.eloquentClass"),
        FilamentOptionsFactory.useV4Option,
        makeInfolistOption(),
        CheckboxOption(
            "createFilamentResource.separateClasses",
            "Use separate classes for forms/tables",
            "",
            defaultValue = true
        ),
        CheckboxOption(
            "createFilamentResource.addLabels",
            "Add ->label() calls to every field",
            "",
            defaultValue = false
        ),
        FilamentOptionsFactory.extraLineBetweenFieldsOption,
        CheckboxOption(
            "createFilamentResource.addSoftDeleteStuff",
            "Add SoftDeletes code (restore, forceDelete) for soft-deleted models",
            "",
            defaultValue = true
        ),

    )
) {
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ) = FilamentResourceCodeGenerator(generationClassName, this, settings)

    override fun getFallbackBaseClass(): String = "\\Filament\\Resources\\Resource"

    override fun getCompletionProvider(settings: LaravelIdeaSettings): EmptyDirectoryBasedCompletionProvider = EmptyDirectoryBasedCompletionProvider

    companion object {
        fun makeInfolistOption() = ConditionalOption(
            condition = {
                val filamentPackage = it.getPackageIfEnabled<FilamentPackage>()
                filamentPackage?.filamentVersion?.hasResourceInfolists
            },
            parentOption = CheckboxOption(
                "createFilamentResource.addInfoList",
                "Add Infolist",
                "",
                defaultValue = true,
            ),
            defaultValue = false.toOptionValue(),
        )
    }
}
