package com.selvotec.plugin.extension.customConfig.models.livewire

import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.dynamic.livewire.LivewireExtraRoot

/**
 * One entry under `livewire.namespaces` in the YAML packages block.
 *
 * ```yaml
 * - tagPrefix: 'ui'
 *   classNamespace: 'Vendor\Ui\Components'
 *   viewPath: 'resources/views/components/ui'
 * ```
 */
class LivewireNamespaceEntry : DynamicConfigRegistrar {
    var tagPrefix: String = ""
    var classNamespace: String = ""
    var viewPath: String = ""

    override fun register(context: RegistrarContext) {
        // Empty fields become null rather than being normalized or resolved, so blank YAML values
        // count as absent.
        val namespace = classNamespace.takeIf { it.isNotEmpty() }?.getNormalizedNamespace()
        val path      = viewPath.takeIf { it.isNotEmpty() }?.let { context.calculatePath(it) }

        // Must have at least one resolvable target to be useful.
        if (namespace.isNullOrEmpty() && path.isNullOrEmpty()) return

        // tagPrefix is stored as given and may be empty; either namespace or path may be null,
        // never both.
        context.dynamicConfig.livewireExtraRoots.add(
            LivewireExtraRoot(tagPrefix, namespace, path)
        )
    }
}
