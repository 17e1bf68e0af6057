/*
 * Registers a generic string completion whose data comes from a supplier function given to the
 * constructor.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory

internal class CustomConfigCommonCompletionRegistrar(private val getCompletionData: () -> CompletionData) : CompletionRegistrar<StringCompletion>() {
    override fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<StringCompletion>) {
        registrar.register(context.dynamicConfig.completion, object : StringCompletionFactory<StringCompletion>() {
            // getCompletionData is called on each create, not once at registration, so every
            // completion object built gets the data the supplier returns at that moment.
            override fun create(lookupElementFactory: StringLiteralLookupElementFactory) = CommonStringCompletion(getCompletionData(), model.transformer, lookupElementFactory)
        })
    }
}
