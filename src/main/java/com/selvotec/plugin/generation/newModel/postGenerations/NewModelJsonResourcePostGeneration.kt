/*
 * Adds an optional step to new-model creation that writes a JSON resource class for the model.
 * Both generate and canGenerate build a JsonResourceCodeGenerator through getCodeGenerator. It
 * uses the class name stored under this step's ID, the "createJsonResource" settings and the two
 * boolean options; if any of these is missing, the result is null, so nothing is generated and
 * canGenerate still says yes. addAdditionalEditors shows the same two options in the form.
 */
package com.selvotec.plugin.generation.newModel.postGenerations

import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.GenerationValues
import com.selvotec.plugin.generation.codeGenerators.JsonResourceCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.lorlalin.plugin_pack.container.FormContainer

class NewModelJsonResourcePostGeneration(settings: LaravelIdeaSettings) :
    NewModelPostGeneration(settings, ID, "Json resource", "\${MODEL_NAME}Resource") {

    companion object {
        const val ID = "jsonResource"
    }

    override fun generate(dto: NewModelDto) {
        getCodeGenerator(dto)?.generateCode()
    }

    override fun canGenerate(dto: NewModelDto): CanGenerate {
        val codeGenerator = getCodeGenerator(dto)

        // This says no only when a generator was built and reports that it cannot generate; a null
        // generator gives yes, and generate then does nothing.
        return when (codeGenerator?.canGenerate() == false) {
            true -> CanGenerate.no("Json resource class already exists")
            else -> CanGenerate.yes()
        }
    }

    private fun getCodeGenerator(dto: NewModelDto): JsonResourceCodeGenerator? = run {
        // Each missing lookup, including either option id below, ends the whole run block with
        // null through return@run, which turns off this step.
        val fqn = dto.postGenerationClassNames[id] ?: return@run null
        val generationSettings = settings.getCodeGenerationSettings("createJsonResource") ?: return@run null

        val generationClassName = GenerationClassName(
            fqn,
            dto.className.moduleName,
            mapOf(
                getOptionBooleanValuePair(
                    settings,
                    generationSettings.getOptionById("createJsonResource.findRelations") ?: return@run null
                ),
                getOptionBooleanValuePair(
                    settings,
                    generationSettings.getOptionById("createJsonResource.hideRelationFields") ?: return@run null
                ),
            )
        )

        // The cast runs only when the generator calls this lambda; model meta that is not
        // EloquentModelMeta throws ClassCastException at that moment.
        JsonResourceCodeGenerator(generationClassName, generationSettings, settings) {
            dto.modelMeta as EloquentModelMeta
        }
    }

    override fun addAdditionalEditors(container: FormContainer, generationValues: GenerationValues) = with(container) {
        addOptionBooleanEditor(generationValues, "createJsonResource", "createJsonResource.findRelations")
        addOptionBooleanEditor(generationValues, "createJsonResource", "createJsonResource.hideRelationFields")
    }
}
