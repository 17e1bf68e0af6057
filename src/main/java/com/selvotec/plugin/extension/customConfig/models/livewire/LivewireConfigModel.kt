package com.selvotec.plugin.extension.customConfig.models.livewire

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

/**
 * Top-level model for the `livewire` section in the YAML packages block.
 *
 * ```yaml
 * livewire:
 *   namespaces:
 *     - tagPrefix: 'ui'
 *       classNamespace: 'Vendor\Ui\Components'
 *       viewPath: 'resources/views/components/ui'
 * ```
 */
class LivewireConfigModel : DynamicConfigRegistrar {
    var namespaces: List<LivewireNamespaceEntry> = emptyList()

    override fun register(context: RegistrarContext) {
        // Entries share this context; each one drops itself when it has neither a namespace nor a
        // resolvable view path.
        super.register(namespaces, context)
    }
}
