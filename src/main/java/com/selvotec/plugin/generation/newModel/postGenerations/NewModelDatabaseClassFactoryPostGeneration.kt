/*
 * Generates a database factory class for a new model by delegating to
 * `DatabaseClassFactoryCodeGenerator`. `getCodeGenerator` builds that generator from the class
 * name stored under this id, the "createDatabaseClassFactory" settings and two option values.
 * `generate` and `canGenerate` both go through it, and a null generator means skip and allow. The
 * form editors bind the same two option ids. The generation also adds a has-factory part to the
 * model and is enabled only when the framework version supports class factories.
 */
package com.selvotec.plugin.generation.newModel.postGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.GenerationValues
import com.selvotec.plugin.generation.codeGenerators.factory.DatabaseClassFactoryCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.databaseFactory.DatabaseClassFactoryCodeGenerationSettings
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.parts.NewModelHasFactoryPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.lorlalin.plugin_pack.container.FormContainer

/**
 * The literal id here equals ID in the companion object, and `getCodeGenerator` relies on it to
 * find the class name.
 */
class NewModelDatabaseClassFactoryPostGeneration(settings: LaravelIdeaSettings)
    : NewModelPostGeneration(
    settings,
    "databaseClassFactory",
    "Database factory",
    "\${MODEL_NAME}Factory"
) {
    override fun generate(dto: NewModelDto) {
        getCodeGenerator(dto)?.generateCode()
    }

    override fun canGenerate(dto: NewModelDto): CanGenerate {
        val codeGenerator = getCodeGenerator(dto)
        return if (codeGenerator == null || codeGenerator.canGenerate()) {
            CanGenerate.yes()
        } else {
            CanGenerate.no("Database factory class already exists")
        }
    }

    private fun getCodeGenerator(dto: NewModelDto): DatabaseClassFactoryCodeGenerator? {
        val className = dto.postGenerationClassNames[this.id] ?: return null
        val generationSettings = settings.getCodeGenerationSettings("createDatabaseClassFactory") ?: return null
        // Each `?: return null` inside `mapOf` leaves the whole method, so a settings object
        // lacking either option yields no generator. `generate` then skips and `canGenerate`
        // answers yes.
        val generationClassName = GenerationClassName(
            className,
            dto.className.moduleName,
            mapOf(
                getOptionBooleanValuePair(settings,
                    generationSettings.getOptionById("createDatabaseClassFactory.includeNullables")?: return null
                ),
                getOptionStringValuePair(settings,
                    generationSettings.getOptionById("createDatabaseClassFactory.phpDoc")?: return null
                )
            )
        )

        // The model metadata is passed as a lambda, so `dto.modelMeta` is read only when the
        // generator invokes it, not when the generator is built.
        return DatabaseClassFactoryCodeGenerator(
            generationClassName,
            generationSettings,
            settings
        ) { dto.modelMeta }
    }

    /**
     * These option ids are the ones read in `getCodeGenerator`, so the edited values feed into the
     * generated class.
     */
    override fun addAdditionalEditors(container: FormContainer, generationValues: GenerationValues) {
        container.addOptionBooleanEditor(generationValues, "createDatabaseClassFactory", "createDatabaseClassFactory.includeNullables")
        addComboBoxEditor(container,
            generationValues, "createDatabaseClassFactory", "createDatabaseClassFactory.phpDoc",
            DatabaseClassFactoryCodeGenerationSettings.phpDocOptions
        )
    }

    override fun getNewModelParts(): List<NewModelPart> {
        // This part is added to the new model's parts whenever this generation is offered.
        return listOf(NewModelHasFactoryPart())
    }

    override fun enabled(): Boolean {
        return settings.frameworkVersion().supportsClassFactories()
    }

    companion object {
        const val ID = "databaseClassFactory"
    }
}
