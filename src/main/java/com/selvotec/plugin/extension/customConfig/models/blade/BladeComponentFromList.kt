/*
 * Turns one explicitly listed Blade component into a pair of its namespaced tag and optional class
 * name, and appends that pair to the dynamic configuration's component list.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.selvotec.plugin.blade.components.tags.NamespacedBladeComponentTag
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class BladeComponentFromList : DynamicConfigRegistrar {
    var name: String = ""
    var namespace: String = ""
    /**
     * Null is passed through as is, leaving the tag paired with no class.
     */
    var className: String? = null

    override fun register(context: RegistrarContext) {
        context.dynamicConfig.bladeComponentsList.add(NamespacedBladeComponentTag.create(name, namespace) to className)
    }
}
