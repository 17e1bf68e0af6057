package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.MethodCode

class SimpleClassCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate = GeneratedClassFile(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // The two options are checked independently, so a class can receive both methods or
        // neither.
        if (generationClassName.getOptionValue("createClass.addConstructor")) MethodCode(fileTemplate.classCode, settings, "__construct", parametersString = "/*|*/")
        if (generationClassName.getOptionValue("createClass.invokable")) MethodCode(fileTemplate.classCode, settings, "__invoke", body = listOf("//"))

        fileTemplate.generateClassCode()
    }


    /**
     * Only reports fileTemplate.canCreateFile() and does not generate anything.
     */
    fun canGenerate() = fileTemplate.canCreateFile()
}
