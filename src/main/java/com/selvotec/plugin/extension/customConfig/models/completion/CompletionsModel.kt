/*
 * Holds one configured completion entry with its conditions, transformer names and free-form
 * options, and registers it through contributors from the extension point. The sequence is lazy,
 * so contributors are asked in order only until one returns a handler. That handler alone does the
 * registering, and if none answers, the entry is skipped without notice.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.transformers.CompletionTransformerFactory
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints

class CompletionsModel: DynamicConfigRegistrar {
    var complete: String = ""
    var condition: List<CompletionCondition> = emptyList()
    var transformers: List<String> = emptyList()
    var options: Map<String, Any> = emptyMap()

    override fun register(context: RegistrarContext) {
        // The first contributor that supports this model handles the registration
        ExtensionPoints.instance
            .customConfigCompletionContributors
            .asSequence()
            .mapNotNull { it.getCompletion(context.settings.project, this) }
            .firstOrNull()
            ?.register(this, context)
    }

    /**
     * The transformer is rebuilt from the names on every read, so it reflects the current
     * transformers list.
     */
    val transformer: CompletionStringTransformer get() = CompletionTransformerFactory.create(transformers)
}
