/*
 * Configures the "Create Config File" action. It asks the user for a plain file name and passes
 * generation to ConfigFileCodeGenerator along with this settings object and the IDE settings.
 */
package com.selvotec.plugin.generation.models.settings.fileGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.ConfigFileCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.EmptyDirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.DirectoryNameValidator

class ConfigFileCodeGenerationSettings : CodeGenerationSettings(
    id = "createConfigFile",
    title = "Create Config File"
) {
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ): ConfigFileCodeGenerator {
        return ConfigFileCodeGenerator(generationClassName, this, settings)
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        return "Config file name(without \".php\"):"
    }

    /**
     * Returns the shared EmptyDirectoryBasedCompletionProvider object, so no new provider is
     * created per call.
     */
    override fun getCompletionProvider(settings: LaravelIdeaSettings): EmptyDirectoryBasedCompletionProvider {
        return EmptyDirectoryBasedCompletionProvider
    }

    /**
     * Names are checked with the DirectoryNameValidator singleton and not with a class-name
     * validator.
     */
    override fun getValidator() = DirectoryNameValidator.INSTANCE
}
