/*
 * Registers a directory of Blade views as a component root with its namespace and prefix, but only
 * once the configured path resolves.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot

class BladeViewPath : DynamicConfigRegistrar {
    var path: String = ""
    var namespace: String = ""
    var prefix: String = ""

    override fun register(context: RegistrarContext) {
        context.dynamicConfig.bladeComponentRoots.add(
            BladeComponentRoot(
                context.calculatePath(path) ?: return,
                namespace,
                prefix,
            )
        )
    }
}
