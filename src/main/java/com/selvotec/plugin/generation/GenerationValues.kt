/*
 * Reads and writes named boolean and string generation options. Every call carries the default
 * value, so implementations can treat default values specially.
 */
package com.selvotec.plugin.generation

interface GenerationValues {
    fun getGenerationBooleanValue(name: String, defaultValue: Boolean): Boolean
    fun setGenerationBooleanValue(name: String, value: Boolean, defaultValue: Boolean)
    fun getGenerationStringValue(name: String, defaultValue: String): String
    fun setGenerationStringValue(name: String, value: String, defaultValue: String)
}
