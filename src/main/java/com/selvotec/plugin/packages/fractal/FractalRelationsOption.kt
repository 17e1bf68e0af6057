/*
 * Defines the relations option for Fractal transformer generation. Its stored value is one of
 * three constant strings and defaults to lazy loading. The settings field is a combo box that
 * pairs each constant with a readable label.
 */
package com.selvotec.plugin.packages.fractal

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption

class FractalRelationsOption : CodeGenerationOption("createFractalTransformer.relations", "Relations", "", RELATIONS_LAZY) {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        return ComboBoxStringFieldProvider(this, settings, listOf(
            NO_RELATIONS to "Don't generate relations code",
            RELATIONS_LAZY to "Lazy loading",
            RELATIONS_EAGER to "Eager loading"
        ))
    }

    companion object {
        /**
         * These strings, not the labels, are the option's values, including the default passed to
         * the constructor.
         */
        const val NO_RELATIONS = "NO"
        const val RELATIONS_LAZY = "LAZY"
        const val RELATIONS_EAGER = "EAGER"
    }
}
