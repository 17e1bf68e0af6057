/*
 * Groups every kind of Blade component configuration and registers each group in turn, handing
 * view paths, config entries, listed components and PHP namespaces to their own registrars before
 * resolving the ignored view paths.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class BladeComponents : DynamicConfigRegistrar {
    var viewPaths: List<BladeViewPath> = emptyList()
    var fromConfig: List<FromConfig> = emptyList()
    var list: List<BladeComponentFromList> = emptyList()
    var ignoreViewPaths: List<String> = emptyList()
    var phpNamespaces: List<BladeComponentPhpNamespace> = emptyList()

    override fun register(context: RegistrarContext) {
        register(viewPaths, context)
        register(fromConfig, context)
        register(list, context)
        register(phpNamespaces, context)
        ignoreViewPaths.forEach {
            // Each path that calculatePath cannot resolve is skipped on its own, and the remaining
            // paths still register.
            context.dynamicConfig.ignoreBladeComponentRoots.add(context.calculatePath(it) ?: return@forEach)
        }
    }
}
