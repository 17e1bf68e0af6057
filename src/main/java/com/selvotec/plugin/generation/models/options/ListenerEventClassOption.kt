/*
 * Defines the option for choosing an event class when generating a listener, bound to EVENT_CLASS
 * with an empty default. Its completions are narrowed by a FilteringCompletionProvider given the
 * fragment \Events\.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ClassNameFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.FilteringCompletionProvider

class ListenerEventClassOption : CodeGenerationOption(
    id = "createListener.event",
    title = "Event class (optional)",
    templateVariableName = "EVENT_CLASS",
    defaultValue = ""
) {
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        // The provider is built the same way as in FormRequestClassOption; only the filter
        // fragment differs.
        return ClassNameFieldProvider(
            this,
            settings.project,
            defaultValue,
            FilteringCompletionProvider(settings.project, "\\Events\\"),
            true
        )
    }
}
