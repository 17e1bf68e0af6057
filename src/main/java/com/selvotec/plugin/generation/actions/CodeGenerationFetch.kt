/*
 * Gives an in-class generation its settings in one of two ways. One looks them up by id in the
 * project's settings, which can yield null. The other returns a fixed settings object that ignores
 * the project.
 */
package com.selvotec.plugin.generation.actions

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

// How an in-class generation action finds its code generation settings
sealed class CodeGenerationFetch {
    abstract fun fetch(settings: LaravelIdeaSettings): CodeGenerationSettings?

    class FetchById(private val id: String) : CodeGenerationFetch() {
        override fun fetch(settings: LaravelIdeaSettings): CodeGenerationSettings? = settings.getCodeGenerationSettings(id)
    }

    class Predefined(private val generationSettings: CodeGenerationSettings) : CodeGenerationFetch() {
        override fun fetch(settings: LaravelIdeaSettings): CodeGenerationSettings = generationSettings
    }
}
