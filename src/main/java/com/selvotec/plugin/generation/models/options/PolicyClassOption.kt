/*
 * Defines the optional model class used when generating a policy. Note that its template variable
 * is POLICY_CLASS even though the title says model class. It uses the same Eloquent-model field as
 * ObservedClassOption.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.SubclassesClassNameFieldProvider

class PolicyClassOption : CodeGenerationOption(
    id = "createPolicy.class",
    title = "Model class (optional)",
    templateVariableName = "POLICY_CLASS",
    defaultValue = "",
) {
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        // This call is identical to the one in ObservedClassOption, with the optional flag fixed
        // at true.
        return SubclassesClassNameFieldProvider.createForEloquentModel(this, settings.project, defaultValue, true)
    }
}
