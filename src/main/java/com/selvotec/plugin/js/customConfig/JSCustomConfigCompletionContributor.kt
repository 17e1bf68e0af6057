/*
 * Maps a custom-config completion model to a registrar. When the model's complete key is
 * "viteAsset", it returns a common registrar that supplies ViteAssetCompletionData. For any other
 * key it returns null, so nothing is registered for that model.
 */
package com.selvotec.plugin.js.customConfig

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigCommonCompletionRegistrar
import com.selvotec.plugin.js.completions.ViteAssetCompletionData

class JSCustomConfigCompletionContributor : CustomConfigCompletionContributor {
    /**
     * Only model.complete selects the result; the project argument is not consulted.
     */
    override fun getCompletion(project: Project, model: CompletionsModel): CompletionRegistrar<*>? =
        when (model.complete) {
            "viteAsset" -> CustomConfigCommonCompletionRegistrar { ViteAssetCompletionData as CompletionData }
            else -> null
        }
}
