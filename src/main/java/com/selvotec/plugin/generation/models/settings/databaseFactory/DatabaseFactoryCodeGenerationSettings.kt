/*
 * Configures generation of legacy database factories. It uses the "Laravel Ideal Database Factory"
 * template and two options. Its availability depends on both the framework version and the legacy
 * factories package. It supplies its own name label, validator and completion provider for the
 * name field, adds the shared faker editors, and creates a `DatabaseFactoryCodeGenerator` bound to
 * this settings object.
 */
package com.selvotec.plugin.generation.models.settings.databaseFactory

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.factory.DatabaseFactoryCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.NewClassCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ClassNameWithoutNamespaceValidator
import com.selvotec.plugin.packages.LegacyFactoriesPackage
import com.lorlalin.plugin_pack.container.FormContainer

/**
 * The option ids use the same strings as the matching options in
 * `DatabaseClassFactoryCodeGenerationSettings`.
 */
class DatabaseFactoryCodeGenerationSettings : CodeGenerationSettings(
    "createDatabaseFactory",
    "Create Database Factory",
    templateName = "Laravel Ideal Database Factory",
    options = listOf(
        EloquentClassOption(
            "createDatabaseClassFactory.eloquentClass"
        ),
        CheckboxOption("createDatabaseClassFactory.includeNullables", "Include nullable fields", isChecked = true),
    )
) {
    /**
     * On versions without class factories this returns true right away. On versions with them, it
     * returns true only if `LegacyFactoriesPackage.getInstance` gives an instance and that
     * instance is enabled. A missing or disabled package gives false.
     */
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        if (settings.frameworkVersion().supportsClassFactories()) {
            val legacyFactoriesPackage = LegacyFactoriesPackage.getInstance(settings.project)
            if (legacyFactoriesPackage == null || !legacyFactoriesPackage.enabled()) {
                return false
            }
        }
        return true
    }

    override fun addAdditionalEditors(settings: LaravelIdeaSettings, container: FormContainer) {
        super.addAdditionalEditors(settings, container)
        addFactoryEditors(settings, container)
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        return "Factory name:"
    }

    /**
     * Returns the shared singleton, so the name must be a class name without a namespace.
     */
    override fun getValidator(): ClassNameWithoutNamespaceValidator {
        return ClassNameWithoutNamespaceValidator.INSTANCE
    }

    override fun getCompletionProvider(settings: LaravelIdeaSettings): NewClassCompletionProvider {
        return NewClassCompletionProvider(
            "Factory",
            null
        )
    }

    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): DatabaseFactoryCodeGenerator {
        return DatabaseFactoryCodeGenerator(generationClassName, this, settings)
    }
}
