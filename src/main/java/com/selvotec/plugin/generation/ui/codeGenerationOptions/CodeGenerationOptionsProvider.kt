/*
 * Declares the single contract for supplying the code generation options for a given set of
 * generation settings.
 */
package com.selvotec.plugin.generation.ui.codeGenerationOptions

import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

interface CodeGenerationOptionsProvider {
    fun getOptions(generationSettings: CodeGenerationSettings): List<CodeGenerationOption>
}
