/*
 * Connects .env variable completion to the custom-config completion model. A model whose complete
 * field is "environmentVariable" gets a registrar wrapping a new DotEnvVariablesCompletion, and
 * any other model yields null, so this contributor offers nothing for it.
 */
package com.selvotec.plugin.dotenv

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.extension.customConfig.models.completion.ReadyInstanceStringCompletionFactory
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigInstanceCompletionRegistrar

class DotEnvCustomConfigCompletionContributor : CustomConfigCompletionContributor {
    override fun getCompletion(project: Project, model: CompletionsModel): CompletionRegistrar<*>? {
        // The comparison is exact and case-sensitive, so "EnvironmentVariable" would not match.
        return if (model.complete == "environmentVariable") {
            CustomConfigInstanceCompletionRegistrar(
                ReadyInstanceStringCompletionFactory(DotEnvVariablesCompletion())
            )
        } else {
            null
        }
    }
}
