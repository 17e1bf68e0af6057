/*
 * Defines the option that fills the SIGNATURE template variable when generating a console command,
 * and builds a ConsoleCommandSignatureFieldProvider from the settings to edit it.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.consoleCommand.ConsoleCommandSignatureFieldProvider

class ConsoleCommandSignatureOption : CodeGenerationOption(
    id = "createConsoleCommand.signature",
    title = "Signature",
    templateVariableName = "SIGNATURE"
) {
    /**
     * The defaultValue and currentModuleName arguments are ignored; only the settings reach the
     * provider.
     */
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        return ConsoleCommandSignatureFieldProvider(settings)
    }
}
