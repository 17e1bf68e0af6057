/*
 * Registers the injected completion factory under the completion section of the context's dynamic
 * config, without reading the model or its options.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory

class CustomConfigInstanceCompletionRegistrar(
    private val completionFactory: StringCompletionFactory<StringCompletion>
) : CompletionRegistrar<StringCompletion>() {
    override fun register(
        model: CompletionsModel,
        context: RegistrarContext,
        registrar: DynamicConfigCompletionRegistrar<StringCompletion>
    ) {
        // Registration always happens here, unlike in the directory registrar. The factory is
        // passed on as is and keyed by completion, not references.
        registrar.register(context.dynamicConfig.completion, completionFactory)
    }

}
