/*
 * Carries extra gate names read from the config; registering adds all of them to the dynamic
 * config's additionalGates, and an empty list adds nothing.
 */
package com.selvotec.plugin.extension.customConfig.models.auth

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class AuthModel : DynamicConfigRegistrar {
    var additionalGates: List<String> = listOf()

    override fun register(context: RegistrarContext) {
        context.dynamicConfig.additionalGates.addAll(this.additionalGates)
    }
}
