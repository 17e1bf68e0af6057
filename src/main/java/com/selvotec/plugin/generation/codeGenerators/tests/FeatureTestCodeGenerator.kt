/*
 * Generates a feature test class file by building a ClassFileTemplate and calling
 * generateClassCode on it once. The boolean option "createTest.usePestTemplate" picks the settings
 * the template gets: the generation settings inside a GenerationSettingsWrapperWithChanges with a
 * fixed Pest feature-test name string, or the unwrapped generation settings.
 */
package com.selvotec.plugin.generation.codeGenerators.tests

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapperWithChanges
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

@Suppress("UnstableApiUsage")
class FeatureTestCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
) : CodeGenerator {
    override fun generateCode() {
        // Only the settings argument differs between the branches; generationClassName and the
        // plugin settings are passed the same way in both.
        val fileTemplate = if (generationClassName.getOptionValue("createTest.usePestTemplate"))
            ClassFileTemplate(
                generationClassName,
                GenerationSettingsWrapperWithChanges(generationSettings, settings, "Laravel Ideal Pest Feature Test"),
                settings
            )
        else
            ClassFileTemplate(
                generationClassName, generationSettings, settings
            )

        // Nothing is written while the template is being built; code appears only through this
        // call.
        fileTemplate.generateClassCode()
    }
}
