/*
 * Registers translation key completion with a dynamic config completion registrar, building a
 * TranslationCompletion from whichever lookup element factory the registrar supplies. The factory
 * choice is made once per register call and captured by the anonymous factory, so every create
 * call from that registration returns completions bound to the same choice.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.ParameterCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory
import com.selvotec.plugin.translation.completion.TranslationCompletion
import com.selvotec.plugin.translation.completion.TranslationKeysStringCompletionFactory

class TranslationCompletionRegistrar: CompletionRegistrar<StringCompletion>() {
    override fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<StringCompletion>) {
        // Parameter registrars use the translation keys factory; others keep the supplied one
        val factory = if (registrar is ParameterCompletionRegistrar) TranslationKeysStringCompletionFactory else null

        // Registers against the completion section of the dynamic config, so these entries act as
        // completion providers rather than references.
        registrar.register(
            context.dynamicConfig.completion,
            object : StringCompletionFactory<StringCompletion>() {
                // Insert handling always comes from SimpleLookupElementFactory.INSTANCE, whichever
                // lookup factory is chosen.
                override fun create(lookupElementFactory: StringLiteralLookupElementFactory): StringCompletion {
                    // The model's transformer is passed through unchanged.
                    return TranslationCompletion(
                        lookupElementFactory = factory ?: lookupElementFactory,
                        insertHandlerFactory = SimpleLookupElementFactory.INSTANCE,
                        transformer = model.transformer
                    )
                }
            }
        )
    }
}
