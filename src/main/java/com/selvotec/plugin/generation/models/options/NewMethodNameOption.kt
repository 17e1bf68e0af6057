/*
 * Defines a configurable option for entering a new method name. Every setting is supplied by the
 * caller, and all of them are forwarded to a NewMethodNameFieldProvider. The tooltip, optional and
 * saveUserValues values are kept only so they can be passed on here.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.NewMethodNameFieldProvider

class NewMethodNameOption(
    id: String,
    title: String,
    templateVariableName: String,
    defaultValue: String,
    private val tooltip: String? = null,
    private val optional: Boolean = false,
    private val saveUserValues: Boolean = true
) : CodeGenerationOption(
    id,
    title,
    templateVariableName,
    defaultValue,
) {
    /**
     * The provider receives the caller's defaultValue, not the one stored in the base class;
     * currentModuleName is unused.
     */
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        return NewMethodNameFieldProvider(
            this,
            settings,
            defaultValue,
            tooltip,
            optional,
            saveUserValues
        )
    }
}
