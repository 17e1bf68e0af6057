/*
 * Maps a custom-config completion model to a references registrar by the model's complete value,
 * wrapping a ready StringReferences instance in a factory and a registrar.
 */
package com.selvotec.plugin.css

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.extension.customConfig.models.completion.ReadyInstanceStringReferencesFactory
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigInstanceReferencesRegistrar

class CssCustomConfigCompletionContributor : CustomConfigCompletionContributor {
    override fun getCompletion(project: Project, model: CompletionsModel): CompletionRegistrar<*>? {
        // "cssClassName" makes one reference over the whole string. "cssClassNames" splits the
        // string into space-separated classes. Any other value returns null.
        return when (model.complete) {
            "cssClassName" -> CustomConfigInstanceReferencesRegistrar(
                ReadyInstanceStringReferencesFactory(
                    CssOneClassReferences()
                )
            )
            "cssClassNames" -> CustomConfigInstanceReferencesRegistrar(
                ReadyInstanceStringReferencesFactory(
                    CssClassReferences.INSTANCE
                )
            )
            else -> null
        }
    }
}
