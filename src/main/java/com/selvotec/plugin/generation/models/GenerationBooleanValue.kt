/*
 * Binds one named boolean setting to a GenerationValues store, passing the same default to every
 * read and write.
 */
package com.selvotec.plugin.generation.models

import com.selvotec.plugin.generation.GenerationValues

class GenerationBooleanValue(private val storage: GenerationValues, private val name: String, private val defaultValue: Boolean = false) {
    fun get(): Boolean {
        return storage.getGenerationBooleanValue(name, defaultValue)
    }

    fun set(value: Boolean) {
        storage.setGenerationBooleanValue(name, value, defaultValue)
    }
}
