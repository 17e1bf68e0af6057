/*
 * Base for strategies that put one completion, built by the given factory, into one of the storage
 * collections.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.extension.settings.dynamic.DynamicConfigStringParameterCompletion

abstract class DynamicConfigCompletionRegistrar<T : Any> {
    abstract fun register(storage: DynamicConfigStringParameterCompletion<T>, completionFactory: StringCompletionFactory<T>)
}
