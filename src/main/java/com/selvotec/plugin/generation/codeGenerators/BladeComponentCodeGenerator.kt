/*
 * Generates a Blade view component by passing the class name, generation settings and project
 * settings to BladeComponentCodeGeneration, which fills in the project's "Laravel Ideal Blade View
 * Component" code template.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.selvotec.plugin.blade.actions.extractComponent.BladeComponentCodeGeneration
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class BladeComponentCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {

    override fun generateCode() {
        // The template text is read from the project's FileTemplateManager on each call, so edits
        // to that template apply to the next generation.
        BladeComponentCodeGeneration(generationClassName, generationSettings, settings, emptyList(), true)
            .generateCode(FileTemplateManager.getInstance(settings.project).getCodeTemplate("Laravel Ideal Blade View Component").text)
    }
}
