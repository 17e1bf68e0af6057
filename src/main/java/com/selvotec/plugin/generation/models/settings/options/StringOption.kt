/*
 * Does the same for a string setting, and can also reset it to its default; for id "model" and
 * suffix "Path", the key is "modelPath".
 */
package com.selvotec.plugin.generation.models.settings.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class StringOption(
    private val id: String,
    private val suffix: String,
    private val getDefaultValue: (LaravelIdeaSettings) -> String
) {
    fun get(settings: LaravelIdeaSettings): String {
        return settings.codeGeneration
            .getGenerationStringValue("$id$suffix", getDefaultValue(settings))
    }

    fun set(settings: LaravelIdeaSettings, newValue: String) {
        return settings.codeGeneration.setGenerationStringValue(
            "$id$suffix", newValue, getDefaultValue(settings)
        )
    }

    fun restoreDefault(settings: LaravelIdeaSettings) {
        // The default is computed once and passed as both value and default, so the stored value
        // equals the default.
        val defaultValue = getDefaultValue(settings)
        settings.codeGeneration.setGenerationStringValue(
            "$id$suffix", defaultValue, defaultValue
        )
    }
}
