/*
 * Declares the "createNovaResource" class-generation settings. These cover the option keys that
 * NewModelNovaResourcePostGeneration reads, their initial values, the default base class and the
 * factory for NovaResourceCodeGenerator.
 */
package com.selvotec.plugin.packages.nova

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

/**
 * The trailing boolean is true for the validation-rules and sortable checkboxes and false for
 * field names; the Eloquent class option and translation option complete the list.
 */
class NovaResourceCodeGenerationSettings : ClassCodeGenerationSettings(
    "createNovaResource",
    "Create Nova Resource",
    "Nova",
    "\\App\\Nova\\Resource",
    "Resource",
    "Laravel Ideal Nova Resource",
    options = listOf<CodeGenerationOption>(
        EloquentClassOption("createNovaResource.eloquentClass"),
        CheckboxOption("createNovaResource.addValidationRules", "Add validation rules", "", true),
        CheckboxOption("createNovaResource.addSortable", "Add sortable() calls", "", true),
        CheckboxOption("createNovaResource.addFieldNames", "Add field names to ::make calls", "", false),
        NovaResourceFieldTranslationOption(),
    ),
) {
    /**
     * Builds the generator without the model-meta lambda that the new-model post-generation
     * supplies from its DTO.
     */
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): NovaResourceCodeGenerator = NovaResourceCodeGenerator(generationClassName, this, settings)

    /**
     * The fallback is Nova's own Resource class, not the \App\Nova\Resource string given to the
     * constructor.
     */
    override fun getFallbackBaseClass(): String
        = NovaPackage.baseResourceFqn
}
