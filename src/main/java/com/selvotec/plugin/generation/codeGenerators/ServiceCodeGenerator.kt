/*
 * Generates a service class with a constructor stub and, when requested, a matching facade.
 * generateFacade runs first and hands the service's full FQN to the createFacade generator through
 * the createFacade.class option. Only then is the service class written.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.MethodCode
import com.lorlalin.plugin_pack.nullize

class ServiceCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val generatedFile = GeneratedClassFile(generationClassName, generationSettings, settings)

    override fun generateCode() {
        generateFacade()
        MethodCode(generatedFile.classCode, settings, "__construct", parametersString = "/*|*/")
        generatedFile.generateClassCode()
    }

    private fun generateFacade() {
        // The facade is generated only if the option is present and nullize yields a value. If the
        // createFacade settings or their generator are null, this is skipped without an error.
        generationClassName.options["createService.facade"]?.nullize()?.also { facade ->
            val fqn = generationClassName.getFullClassFqn(settings, generationSettings)
            settings.getCodeGenerationSettings("createFacade")
                ?.getCodeGenerator(
                    GenerationClassName(facade, generationClassName.moduleName, mapOf("createFacade.class" to fqn.presentableFqn)),
                    settings
                )?.let { it.generateCode() }
        }
    }
}
