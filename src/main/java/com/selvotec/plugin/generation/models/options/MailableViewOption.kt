/*
 * Defines the option for a mailable's view name, bound to VIEW_NAME with a default of "emails.".
 * Its field comes from ViewNameBasedOnClassNameStringFieldProvider.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.ViewNameBasedOnClassNameStringFieldProvider

class MailableViewOption : CodeGenerationOption(
    id = "createMailable.viewName",
    title = "View name",
    templateVariableName = "VIEW_NAME",
    defaultValue = "emails."
) {
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        // The list "Mail", "Mailable" is handed to the provider together with this option and the
        // settings.
        return ViewNameBasedOnClassNameStringFieldProvider(this, settings, listOf("Mail", "Mailable"))
    }
}
