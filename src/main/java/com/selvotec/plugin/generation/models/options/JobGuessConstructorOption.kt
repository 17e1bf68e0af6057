/*
 * Defines the option that decides how constructor parameters of a generated job are guessed. It
 * has an empty template variable name and a default of "classes". It is rendered through
 * JobGuessConstructorFieldProvider with no label.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.JobGuessConstructorFieldProvider
import javax.swing.JComponent

class JobGuessConstructorOption : CodeGenerationOption(
    id = "createJob.guessConstructor",
    title = "Guess constructor parameters",
    templateVariableName = "",
    defaultValue = "classes"
) {
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        return JobGuessConstructorFieldProvider(this, settings)
    }

    override fun createLabel(): JComponent? {
        return null
    }

    /**
     * CLASSES has the same text as the default passed to the base class. If one of them changes,
     * the other must change with it.
     */
    companion object {
        const val CLASSES = "classes"
        const val ID_FIELDS = "id_fields"
    }
}
