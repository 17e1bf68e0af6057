/*
 * Registers a PHP namespace as a source of Blade components by copying its four settings into a
 * BladePhpNamespaceComponentSource that is appended to the dynamic configuration.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.selvotec.plugin.blade.components.sources.BladePhpNamespaceComponentSource
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class BladeComponentPhpNamespace : DynamicConfigRegistrar {
    var phpNamespace: String = ""
    var tagNamespace: String = ""
    var prefix: String = ""
    var ignoreBladeComponentPrefix: Boolean = false

    override fun register(context: RegistrarContext) {
        context.dynamicConfig.bladeComponentPhpNamespaces.add(
            BladePhpNamespaceComponentSource(
                tagNamespace,
                phpNamespace,
                prefix,
                ignoreBladeComponentPrefix,
            )
        )
    }
}
