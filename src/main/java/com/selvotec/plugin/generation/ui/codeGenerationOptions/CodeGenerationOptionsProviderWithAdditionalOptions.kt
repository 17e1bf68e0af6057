/*
 * Supplies the options from the generation settings followed by a fixed extra list given at
 * construction; plus builds a new list, so neither source changes and duplicates are kept.
 */
package com.selvotec.plugin.generation.ui.codeGenerationOptions

import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class CodeGenerationOptionsProviderWithAdditionalOptions(private val additionalOptions: List<CodeGenerationOption>) : CodeGenerationOptionsProvider {
    override fun getOptions(generationSettings: CodeGenerationSettings): List<CodeGenerationOption> {
        return generationSettings.options + additionalOptions
    }
}
