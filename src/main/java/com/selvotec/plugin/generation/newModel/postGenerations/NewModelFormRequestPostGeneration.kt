/*
 * Generates a form request class for a new model through `FormRequestCodeGenerator`. The generator
 * is built from the class name under this id, the "createFormRequest" settings and the
 * generateAuthorize option. A missing piece gives null, so `generate` skips and `canGenerate`
 * answers yes.
 */
package com.selvotec.plugin.generation.newModel.postGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.GenerationValues
import com.selvotec.plugin.generation.codeGenerators.FormRequestCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.lorlalin.plugin_pack.container.FormContainer

class NewModelFormRequestPostGeneration(settings: LaravelIdeaSettings)
    : NewModelPostGeneration(
    settings,
    "formRequest",
    "Form request",
    "\${MODEL_NAME}Request"
) {
    override fun generate(dto: NewModelDto) {
        getCodeGenerator(dto)?.generateCode()
    }

    override fun canGenerate(dto: NewModelDto): CanGenerate {
        val codeGenerator = getCodeGenerator(dto)
        return if (codeGenerator == null || codeGenerator.canGenerate()) {
            CanGenerate.yes()
        } else {
            CanGenerate.no("Form request class already exists")
        }
    }

    private fun getCodeGenerator(dto: NewModelDto): FormRequestCodeGenerator? {
        val className = dto.postGenerationClassNames[this.id] ?: return null
        val generationSettings = settings.getCodeGenerationSettings("createFormRequest") ?: return null
        // If the settings lack the generateAuthorize option, the early return inside `mapOf` makes
        // the whole lookup null.
        val generationClassName = GenerationClassName(
            className,
            dto.className.moduleName,
            mapOf(
                getOptionBooleanValuePair(settings,
                    generationSettings.getOptionById("createFormRequest.generateAuthorize") ?: return null
                )
            )
        )

        // The metadata lambda defers reading `dto.modelMeta` until the generator asks for it.
        return FormRequestCodeGenerator(
            generationClassName,
            generationSettings,
            settings,
            getEloquentModelMeta = { dto.modelMeta },
        )
    }

    override fun addAdditionalEditors(container: FormContainer, generationValues: GenerationValues) {
        // The editor binds the same option id read in `getCodeGenerator`, so its value reaches the
        // generator.
        container.addOptionBooleanEditor(generationValues, "createFormRequest", "createFormRequest.generateAuthorize")
    }

    companion object {
        const val ID = "formRequest"
    }
}
