/*
 * Holds the personal settings of a project as mutable bean properties for serialization, with
 * string-keyed maps for generation options and flags. Boolean generation options are stored as
 * strings, and a stored or default string counts as true only when it equals "1".
 */
package com.selvotec.plugin.extension.settings

import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.generation.models.options.toOptionValue
import com.selvotec.plugin.helperCodeGeneration.LaravelHelperCodeSettings

@FixedClass
class LaravelIdeaPersonalSettingsState {
    var helperCode = LaravelHelperCodeSettings()
    var generationStringOptionValues = mutableMapOf<String, String>()
    var flags = mutableMapOf<String, Boolean>()
    var syncBladeDirectives = true
    var excludeStorageDirectoryOnStartup = true
    var lastContentRoot: String? = null
    var findUnusedViewFilesOnCommit = false
    var showNewFileMenu = true
    var eloquentValidationArrayStyleFormat = true

    fun getGenerationOption(id: String, defaultValue: String): String =
        generationStringOptionValues[id] ?: defaultValue

    fun getGenerationBooleanOption(id: String, defaultValue: Boolean): Boolean =
        getGenerationOption(id, defaultValue.toOptionValue()) == "1"

    // Values equal to the default are not stored
    fun setGenerationOption(id: String, value: String, defaultValue: String) {
        // Dropping the entry on equality means that ids left at their default follow whatever
        // default a later getGenerationOption call passes.
        if (value != defaultValue) {
            generationStringOptionValues[id] = value
        } else {
            generationStringOptionValues.remove(id)
        }
    }

    fun setGenerationOption(id: String, value: Boolean, defaultValue: Boolean) {
        // Both values go through the same conversion, so the string overload compares like with
        // like.
        setGenerationOption(id, value.toOptionValue(), defaultValue.toOptionValue())
    }
}
