/*
 * Creates a PHP config file whose body returns an array literal containing only a placeholder
 * comment, and opens it in the editor.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class ConfigFileCodeGenerator(
    generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate =
        ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // Writes this fixed literal text instead of generated class code.
        fileTemplate.createFileAndOpenInEditor("<?php\n\nreturn [\n    //\n];\n")
    }
}
