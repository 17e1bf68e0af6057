/*
 * Builds config-key string completion for the dynamic config completion slot. With no string
 * prefix option, the factory makes a ConfigCompletion that uses the model's transformer. With a
 * prefix, it makes a ConfigRootBasedCompletion rooted at that prefix, which can be recursive.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.config.ConfigCompletion
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory
import com.selvotec.plugin.misc.ConfigRootBasedCompletion

internal class ConfigCompletionRegistrar : CompletionRegistrar<StringCompletion>() {
    override fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<StringCompletion>) {
        registrar.register(context.dynamicConfig.completion, this.create(model))
    }

    private fun create(model: CompletionsModel): StringCompletionFactory<StringCompletion> {
        // A prefix that is present but not a string is treated as absent, so the plain
        // ConfigCompletion path is taken.
        val prefix = model.options["prefix"] as? String
        if (prefix == null) {
            return object : StringCompletionFactory<StringCompletion>() {
                override fun create(lookupElementFactory: StringLiteralLookupElementFactory) = ConfigCompletion(lookupElementFactory, model.transformer)
            }
        }
        // Read only when a prefix exists; a missing or non-boolean value means non-recursive.
        val recursive = (model.options["recursive"] as? Boolean) ?: false

        return object : StringCompletionFactory<StringCompletion>() {
            override fun create(lookupElementFactory: StringLiteralLookupElementFactory): StringCompletion {
                // Each create call makes a new instance of an anonymous subclass with an empty
                // body.
                return object : ConfigRootBasedCompletion(prefix, lookupElementFactory,
                    recursive = recursive) {}
            }
        }
    }
}
