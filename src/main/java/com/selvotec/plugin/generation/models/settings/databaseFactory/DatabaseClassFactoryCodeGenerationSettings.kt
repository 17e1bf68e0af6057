/*
 * Configures generation of class-based database factories in Laravel Idea. It passes fixed names,
 * the base factory class, a template name and four form options to `ClassCodeGenerationSettings`.
 * It is offered only when the framework version supports class factories. The form gets the base
 * editors first and then the shared factory editors from `addFactoryEditors`. Generation is handed
 * to `DatabaseClassFactoryCodeGenerator`, which receives this settings object.
 */
package com.selvotec.plugin.generation.models.settings.databaseFactory

import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.factory.DatabaseClassFactoryCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.ComboBoxOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.lorlalin.plugin_pack.container.FormContainer

/**
 * Option ids are all prefixed with "createDatabaseClassFactory." so each option's key is distinct
 * within this generation.
 */
class DatabaseClassFactoryCodeGenerationSettings : ClassCodeGenerationSettings(
    "createDatabaseClassFactory",
    "Create Database Class Factory",
    "",
    EloquentSpecificClasses.factoryFqn.presentableFqn,
    "Factory",
    "Laravel Ideal Database Class Factory",
    "",
    listOf(
        EloquentClassOption(
            "createDatabaseClassFactory.eloquentClass",
            "Eloquent model (optional)",
            true
        ),
        CheckboxOption("createDatabaseClassFactory.includeNullables", "Include nullable fields", isChecked = true),
        ComboBoxOption(
            "createDatabaseClassFactory.phpDoc",
            "Add phpDoc",
            "",
            "",
            phpDocOptions
        ),
        CheckboxOption("createDatabaseClassFactory.addModelField", "Add \$model field", isChecked = true),
    )
) {
    /**
     * `phpDocOptions` lives in the companion so it already exists when the superclass constructor
     * call above reads it.
     */
    companion object {
        val phpDocOptions = listOf(
            "" to "No",
            "extends" to "@extends Factory<Model>",
            "mixin" to "@mixin Factory<Model>",
        )
    }

    /**
     * This check is the opposite of the legacy factory settings, which stay available on versions
     * without class factories.
     */
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        return settings.frameworkVersion().supportsClassFactories()
    }

    /**
     * Calls super first so the base editors are added before the faker editors.
     */
    override fun addAdditionalEditors(settings: LaravelIdeaSettings, container: FormContainer) {
        super.addAdditionalEditors(settings, container)
        addFactoryEditors(settings, container)
    }

    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): DatabaseClassFactoryCodeGenerator {
        return DatabaseClassFactoryCodeGenerator(generationClassName, this, settings)
    }
}
