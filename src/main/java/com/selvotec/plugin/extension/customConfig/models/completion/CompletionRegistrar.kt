/*
 * Base for handlers picked per CompletionsModel: the open register turns each of the model's
 * conditions into a typed registrar, skips nulls, and passes each result to the subclass's
 * abstract register.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

abstract class CompletionRegistrar<T : Any> {
    open fun register(model: CompletionsModel, context: RegistrarContext) {
        model.condition
            .mapNotNull { it.createRegistrar<T>() }
            .forEach { register(model, context, it) }
    }

    protected abstract fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<T>)
}
