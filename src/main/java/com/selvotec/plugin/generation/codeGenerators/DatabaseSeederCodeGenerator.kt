/*
 * Generates a database seeder class from its template. When the callDumpAutoloadAction option is
 * set, it also runs Composer's dump-autoload for the project once the write has finished.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.jetbrains.php.composer.actions.ComposerDumpAutoloadAction
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

internal class DatabaseSeederCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate =
        ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        fileTemplate.generateClassCode()
    }

    override fun afterWriteAction() {
        if (generationClassName.getOptionValue("callDumpAutoloadAction"))
            // This runs after the write command, so the new seeder file already exists. If the
            // project has no composer.json, the elvis return skips the action without any message.
            ComposerDumpAutoloadAction().act(
                settings.project,
                settings.getProjectFile("composer.json") ?: return,
                "popup"
            )
    }
}
