package com.selvotec.plugin.extension.customConfig.models.inertia

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

/**
 * Model for the `inertia` key inside `packages`.
 *
 * Usage in YAML:
 *   inertia:
 *     ignoreSettingsPaths: true
 *     pagePaths:
 *       - path: "./Pages"
 *         prefix: ""
 *         suffix: ""
 */
class InertiaModel : DynamicConfigRegistrar {
    var pagePaths: List<InertiaPagePath> = emptyList()
    var ignoreSettingsPaths: Boolean = false

    override fun register(context: RegistrarContext) {
        // Only ever switches the flag on, so a false here never undoes a true set by another
        // config entry.
        if (ignoreSettingsPaths) {
            context.dynamicConfig.inertia.ignoreSettingsPaths = true
        }
        register(pagePaths, context)
    }
}
