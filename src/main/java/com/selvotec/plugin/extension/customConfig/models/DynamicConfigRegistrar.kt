/*
 * Contract for config sections that push their values into a RegistrarContext, with a helper for
 * lists.
 */
package com.selvotec.plugin.extension.customConfig.models

interface DynamicConfigRegistrar {
    fun register(context: RegistrarContext)

    fun register(list: List<DynamicConfigRegistrar>, context: RegistrarContext) {
        list.forEach {
            it.register(context)
        }
    }
}
