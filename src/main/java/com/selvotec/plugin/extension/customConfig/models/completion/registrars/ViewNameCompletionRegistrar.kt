/*
 * Registers view file name references with a dynamic config completion registrar. The anonymous
 * factory turns a supplied lookup element factory into a ViewsFileNameReferences that carries the
 * model's transformer.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory
import com.selvotec.plugin.views.ViewsFileNameReferences

class ViewNameCompletionRegistrar: CompletionRegistrar<StringReferences>() {
    override fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<StringReferences>) {
        // Targets the references section of the dynamic config, not completion, and uses the
        // registrar's lookup element factory as given for every registrar type.
        registrar.register(
            context.dynamicConfig.references,
            object : StringCompletionFactory<StringReferences>() {
                override fun create(lookupElementFactory: StringLiteralLookupElementFactory): StringReferences {
                    // Each references object created from this registration shares the same
                    // model.transformer.
                    return ViewsFileNameReferences(
                        stringLookupElementFactory = lookupElementFactory,
                        transformer = model.transformer
                    )
                }
            }
        )
    }
}
