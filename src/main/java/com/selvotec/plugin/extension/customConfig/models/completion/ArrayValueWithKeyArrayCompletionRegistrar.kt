/*
 * Registers a completion gated by both a method condition and an array key condition, and stores
 * the result in arrayValueWithKeyArrayCompletions. The key condition is derived from the keys set
 * each time register runs.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.extension.settings.dynamic.DynamicConfigStringParameterCompletion

/**
 * If keys is empty, TrueCondition.INSTANCE is used in place of an InCondition.
 */
class ArrayValueWithKeyArrayCompletionRegistrar<T : Any>(
    private val condition: MethodCondition,
    private val keys: Set<String>
) : DynamicConfigCompletionRegistrar<T>() {
    override fun register(storage: DynamicConfigStringParameterCompletion<T>, completionFactory: StringCompletionFactory<T>) {
        // For example, keys {"a", "b"} give InCondition({"a", "b"}), while an empty set gives the
        // shared TrueCondition.INSTANCE. An InCondition is never built from an empty set.
        val keyCondition: ArrayKeyCondition = if (keys.isEmpty()) TrueCondition.INSTANCE else InCondition(keys)

        // The method-level CompletionPair is nested inside an ArrayKeyValueCompletionPair together
        // with the key condition.
        storage.arrayValueWithKeyArrayCompletions.add(ArrayKeyValueCompletionPair(keyCondition, CompletionPair(condition, completionFactory.create())))
    }
}
