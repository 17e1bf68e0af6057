/*
 * Reads and writes one boolean code-generation setting under the key id followed by suffix, with a
 * default recomputed from the settings on every call.
 */
package com.selvotec.plugin.generation.models.settings.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BooleanOption(
    private val id: String,
    private val suffix: String,
    private val getDefaultValue: (LaravelIdeaSettings) -> Boolean
) {
    fun get(settings: LaravelIdeaSettings): Boolean {
        return settings.codeGeneration
            .getGenerationBooleanValue("$id$suffix", getDefaultValue(settings))
    }

    fun set(settings: LaravelIdeaSettings, newValue: Boolean) {
        // The setter gets the default as well, computed afresh here.
        return settings.codeGeneration.setGenerationBooleanValue(
            "$id$suffix", newValue, getDefaultValue(settings)
        )
    }
}
