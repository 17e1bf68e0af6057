/*
 * Supplies exactly the options stored in the generation settings, unchanged, as the default source
 * for the options list.
 */
package com.selvotec.plugin.generation.ui.codeGenerationOptions

import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class DefaultCodeGenerationOptionsProvider : CodeGenerationOptionsProvider {
    override fun getOptions(generationSettings: CodeGenerationSettings): List<CodeGenerationOption> {
        return generationSettings.options
    }
}
