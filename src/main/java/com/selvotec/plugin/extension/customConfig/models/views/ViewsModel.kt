/*
 * Adds each configured view path, paired with its namespace, to the shared view config.
 */
package com.selvotec.plugin.extension.customConfig.models.views

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class ViewsModel : DynamicConfigRegistrar {
    var paths: List<ViewPath> = emptyList()

    override fun register(context: RegistrarContext) {
        context.dynamicConfig.view.viewPaths += paths.mapNotNull {
            // Paths that calculatePath resolves to null are dropped rather than registered with an
            // unresolved value.
            Pair(context.calculatePath(it.path) ?: return@mapNotNull null, it.namespace)
        }
    }
}
