/*
 * Adds an optional step to new-model creation that writes a Nova resource class for the model.
 * Both generate and canGenerate build a NovaResourceCodeGenerator through getCodeGenerator. That
 * builder needs a class name stored under this step's ID in the DTO and the "createNovaResource"
 * generation settings. If either is missing, generate does nothing and canGenerate still answers
 * yes.
 */
package com.selvotec.plugin.packages.nova

import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.GenerationValues
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.lorlalin.plugin_pack.container.FormContainer

/**
 * The name template keeps ${MODEL_NAME} literal through the escaped dollar sign.
 */
class NewModelNovaResourcePostGeneration(settings: LaravelIdeaSettings) : NewModelPostGeneration(
    settings,
    ID,
    "Nova resource",
    "\${MODEL_NAME}Resource",
) {
    override fun generate(dto: NewModelDto) {
        getCodeGenerator(dto)?.generateCode()
    }

    override fun canGenerate(dto: NewModelDto): CanGenerate {
        val codeGenerator = getCodeGenerator(dto)
        // Refuses only when a generator exists and reports it cannot generate; a missing generator
        // counts as allowed.
        if (codeGenerator != null && !codeGenerator.canGenerate()) {
            return CanGenerate.no("Nova resource class already exists")
        }

        return CanGenerate.yes()
    }

    private fun getCodeGenerator(dto: NewModelDto): NovaResourceCodeGenerator? {
        // The class name is looked up by ID, so nothing is produced unless the new-model flow
        // stored an entry for this step.
        val className = dto.postGenerationClassNames[id] ?: return null

        val generationSettings = settings.getCodeGenerationSettings("createNovaResource") ?: return null
        val moduleName = dto.className.moduleName
        // The option map holds the translation option, which defaults to "no translation", and the
        // three boolean options, each read through the generation settings and the plugin
        // settings.
        val generationClassName = GenerationClassName(className, moduleName, mapOf(
            generationSettings.getDefaultOptionPair("createNovaResource.translation", settings, "no translation"),
            generationSettings.getBooleanOptionPair("createNovaResource.addValidationRules", settings),
            generationSettings.getBooleanOptionPair("createNovaResource.addSortable", settings),
            generationSettings.getBooleanOptionPair("createNovaResource.addFieldNames", settings),
        ))
        // The model meta is passed as a lambda, so the cast to EloquentModelMeta happens only when
        // the generator calls it.
        return NovaResourceCodeGenerator(generationClassName, generationSettings, settings) { dto.modelMeta as EloquentModelMeta }
    }

    /**
     * Only the three boolean options get editors here; the translation option is not shown in this
     * form.
     */
    override fun addAdditionalEditors(container: FormContainer, generationValues: GenerationValues) {
        container.addOptionBooleanEditor(generationValues, "createNovaResource", "createNovaResource.addValidationRules")
        container.addOptionBooleanEditor(generationValues, "createNovaResource", "createNovaResource.addSortable")
        container.addOptionBooleanEditor(generationValues, "createNovaResource", "createNovaResource.addFieldNames")
    }

    companion object {
        const val ID = "novaResource"
    }
}
