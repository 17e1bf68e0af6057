/*
 * Configures generation of an Artisan console command class with a "Command" suffix. It adds a
 * signature option and a kernel-registration checkbox, and hands generation to
 * ConsoleCommandCodeGenerator.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.ConsoleCommandCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.ConditionalOption
import com.selvotec.plugin.generation.models.options.ConsoleCommandSignatureOption

/**
 * The "Register command in the Kernel" checkbox is wrapped in a ConditionalOption. It only shows
 * when the framework version reports that commands live in the Kernel.
 */
class ConsoleCommandGenerationSettings : ClassCodeGenerationSettings(
    id = "createConsoleCommand",
    title = "Create Console Command",
    defaultNamespace = "Console\\Commands",
    defaultBaseClass = "Illuminate\\Console\\Command",
    classSuffix = "Command",
    templateName = "Laravel Ideal Console Command",
    options = listOf(
        ConsoleCommandSignatureOption(),
        ConditionalOption(
            showCondition = { it.frameworkVersion().hasCommandsInTheKernel() },
            wrapperOption = CheckboxOption("createConsoleCommand.register", "Register command in the Kernel", "", false),
        )
    )
) {
    // The generator receives this settings object, so it can read the option values and the suffix
    // declared here.
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings) =
        ConsoleCommandCodeGenerator(generationClassName, this, settings)
}
