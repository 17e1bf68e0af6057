/*
 * Defines the "Create Filament Resource" generation entry, which consists of its id, its default
 * namespace, base class and suffix, and the options offered to the user. Generation itself is
 * handed to FilamentResourceCodeGenerator. The option ids are the keys the generators read back.
 * For instance, the relation manager generator also reads
 * "createFilamentResource.addSoftDeleteStuff", "createFilamentResource.addInfoList" and
 * "createFilamentResource.addLabels".
 */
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

/**
 * Separate form/table classes and SoftDeletes code default to on, while label calls default to
 * off.
 */
class FilamentResourceCodeGenerationSettings : ClassCodeGenerationSettings(
    id = "createFilamentResource",
    title = "Create Filament Resource",
    defaultNamespace = "Filament\\Resources",
    defaultBaseClass = "\\App\\Filament\\Resources\\Resource",
    classSuffix = "Resource",
    templateName = "Laravel Ideal Generated Code",
    options = listOf(
        EloquentClassOption("createFilamentResource.eloquentClass"),
        FilamentOptionsFactory.useV4Option,
        makeInfolistOption(),
        CheckboxOption(
            "createFilamentResource.separateClasses",
            "Use separate classes for forms/tables",
            "",
            isChecked = true
        ),
        CheckboxOption(
            "createFilamentResource.addLabels",
            "Add ->label() calls to every field",
            "",
            isChecked = false
        ),
        FilamentOptionsFactory.extraLineBetweenFieldsOption,
        CheckboxOption(
            "createFilamentResource.addSoftDeleteStuff",
            "Add SoftDeletes code (restore, forceDelete) for soft-deleted models",
            "",
            isChecked = true
        ),

    )
) {
    /**
     * A new generator is created per call and is bound to this settings object.
     */
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ) = FilamentResourceCodeGenerator(generationClassName, this, settings)

    /**
     * Points at Filament's own Resource class, unlike the app-level defaultBaseClass given above.
     */
    override fun getFallbackBaseClass(): String = "\\Filament\\Resources\\Resource"

    override fun getCompletionProvider(settings: LaravelIdeaSettings): EmptyDirectoryBasedCompletionProvider = EmptyDirectoryBasedCompletionProvider

    companion object {
        /**
         * The infolist checkbox's show condition yields null when the Filament package is not
         * enabled, and otherwise reports whether that Filament version supports resource
         * infolists. When the condition is false, the option takes the value false instead of its
         * checked default.
         */
        fun makeInfolistOption() = ConditionalOption(
            showCondition = {
                val filamentPackage = it.getPackageIfEnabled(FilamentPackage::class.java)
                filamentPackage?.filamentVersion?.hasResourceInfolists()
            },
            wrapperOption = CheckboxOption(
                "createFilamentResource.addInfoList",
                "Add Infolist",
                "",
                isChecked = true,
            ),
            defaultValueForFalseCondition = false.toOptionValue(),
        )
    }
}
