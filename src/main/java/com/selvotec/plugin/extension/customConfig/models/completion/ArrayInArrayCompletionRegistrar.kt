/*
 * Adds one entry to the storage's arrayInArrayCompletions, pairing the condition given to the
 * constructor with a completion the factory creates during register.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.extension.settings.dynamic.DynamicConfigStringParameterCompletion

class ArrayInArrayCompletionRegistrar<T : Any>(
    private val condition: MethodCondition,
) : DynamicConfigCompletionRegistrar<T>() {
    override fun register(storage: DynamicConfigStringParameterCompletion<T>, completionFactory: StringCompletionFactory<T>) {
        // A new CompletionPair is built on every call, so the factory's create runs once per
        // registration.
        storage.arrayInArrayCompletions.add(CompletionPair(condition, completionFactory.create()))
    }
}
