/*
 * Configures the relation-manager generator by passing a fixed id, title, default namespace, base
 * class, class-name suffix and option list to ClassCodeGenerationSettings. It also supplies a
 * generator bound to these settings and an empty completion provider. Most option keys use the
 * createFilamentResource prefix rather than this generator's own id.
 */
package com.selvotec.plugin.packages.filament

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.EmptyDirectoryBasedCompletionProvider
import com.selvotec.plugin.packages.filament.ui.FilamentOptionsFactory
import com.selvotec.plugin.packages.filament.ui.FilamentResourceClassOption

/**
 * Options appear in this order: resource class, Eloquent model, the infolist option from the
 * resource settings, a labels checkbox off by default, the shared extra-line option, and a
 * soft-delete checkbox on by default.
 */
class FilamentRelationManagerCodeGenerationSettings :
    ClassCodeGenerationSettings(
        "createFilamentRelationManager",
        "Create Filament Relation Manager",
        "Filament\\Resources",
        FilamentPackage.baseRelationManagerFqn,
        "RelationManager",
        "Laravel Ideal Generated Code",
        "",
        listOf(
            FilamentResourceClassOption("createFilamentRelationManager.resourceClass"),
            EloquentClassOption("createFilamentResource.eloquentClass"),
            FilamentResourceCodeGenerationSettings.makeInfolistOption(),
            CheckboxOption(
                "createFilamentResource.addLabels",
                "Add ->label() calls to every field",
                "",
                false,
            ),
            FilamentOptionsFactory.extraLineBetweenFieldsOption,
            CheckboxOption(
                "createFilamentResource.addSoftDeleteStuff",
                "Add SoftDeletes code (restore, forceDelete) for soft-deleted models",
                "",
                true,
            ),
        ),
    ) {
    /**
     * A new generator is created on each call and receives this settings object.
     */
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ) = FilamentRelationManagerCodeGenerator(generationClassName, this, settings)

    /**
     * Class-name input gets no directory-based suggestions.
     */
    override fun getCompletionProvider(settings: LaravelIdeaSettings) = EmptyDirectoryBasedCompletionProvider
}
