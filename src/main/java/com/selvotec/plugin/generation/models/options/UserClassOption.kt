/*
 * Declares a code generation option with the fixed title "User class" and template variable
 * USER_CLASS, whose field comes from UserClassFieldProvider.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.UserClassFieldProvider

class UserClassOption(id: String) : CodeGenerationOption(id, "User class", "USER_CLASS", "") {

    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        // Both defaultValue and currentModuleName are ignored here.
        return UserClassFieldProvider(this, settings)
    }
}
