/*
 * Adds an optional step to new-model creation that writes a policy class for the model.
 * getCodeGenerator builds a PolicyCodeGenerator from the class name stored under this step's ID,
 * the "createPolicy" settings and a value map. That map holds the model class FQN, the register
 * option's boolean pair and the guards' user class. generate and canGenerate both rebuild it, and
 * a null result means the step is skipped. addAdditionalEditors shows the register option.
 */
package com.selvotec.plugin.generation.newModel.postGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.GenerationValues
import com.selvotec.plugin.generation.codeGenerators.PolicyCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.lorlalin.plugin_pack.container.FormContainer

class NewModelPolicyPostGeneration(settings: LaravelIdeaSettings) :
    NewModelPostGeneration(settings, ID, "Policy", "\${MODEL_NAME}Policy") {

    companion object {
        const val ID = "policy"
    }

    override fun generate(dto: NewModelDto) {
        getCodeGenerator(dto)?.generateCode()
    }

    override fun canGenerate(dto: NewModelDto): CanGenerate {
        val codeGenerator = getCodeGenerator(dto)

        // This says no only when a generator exists and cannot generate; when getCodeGenerator
        // returns null, the answer is yes and generate does nothing.
        return when (codeGenerator?.canGenerate() == false) {
            true -> CanGenerate.no("Policy class already exists")
            else -> CanGenerate.yes()
        }
    }

    private fun getCodeGenerator(dto: NewModelDto): PolicyCodeGenerator? = run {
        val fqn = dto.postGenerationClassNames[id] ?: return@run null
        val generationSettings = settings.getCodeGenerationSettings("createPolicy") ?: return@run null

        val generationClassName = GenerationClassName(
            fqn,
            dto.className.moduleName,
            mapOf(
                "createPolicy.class" to dto.modelClassFqn.value,
                getOptionBooleanValuePair(
                    settings,
                    generationSettings.getOptionById("createPolicy.register") ?: return@run null
                ),
                "createPolicy.userClass" to
                    settings.authorization.getGuardsInfo(settings).getUserClass()
            )
        )

        PolicyCodeGenerator(generationClassName, generationSettings, settings)
    }

    override fun addAdditionalEditors(container: FormContainer, generationValues: GenerationValues) = with(container) {
        addOptionBooleanEditor(generationValues, "createPolicy", "createPolicy.register")
    }
}
