/*
 * Adds one pair to returnArrayValuesWithKey: the class method condition and a completion from the
 * factory's no-argument create. No other storage collection changes, so this target alone decides
 * how the completion is looked up later.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.extension.settings.dynamic.DynamicConfigStringParameterCompletion

class ReturnArrayValueWithKeyCompletionRegistrar<T : Any>(private val condition: ClassMethodCondition) : DynamicConfigCompletionRegistrar<T>() {
    override fun register(
        storage: DynamicConfigStringParameterCompletion<T>,
        completionFactory: StringCompletionFactory<T>
    ) {
        storage.returnArrayValuesWithKey.add(
            MethodCompletionPair(condition, completionFactory.create())
        )
    }
}
