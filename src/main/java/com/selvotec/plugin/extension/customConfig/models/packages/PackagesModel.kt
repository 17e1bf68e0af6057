/*
 * Copies the YAML packages block into the context's dynamic config: enabled packages with
 * normalized versions and disabled package names. It then delegates to the Passport, Inertia and
 * Livewire sub-models, and each of these writes its own section.
 */
package com.selvotec.plugin.extension.customConfig.models.packages

import com.selvotec.plugin.common.composer.getVersionNumber
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.inertia.InertiaModel
import com.selvotec.plugin.extension.customConfig.models.livewire.LivewireConfigModel

class PackagesModel : DynamicConfigRegistrar {
    var enabledPackages = emptyMap<String, String>()
    var disabledPackages  = emptyList<String>()
    var passport   = PassportPackageModel()
    var inertia    = InertiaModel()
    var livewire   = LivewireConfigModel()

    override fun register(context: RegistrarContext) {
        // Each version string passes through getVersionNumber before merging, and putAll
        // overwrites any package name already present.
        context.dynamicConfig.enabledPackages.putAll(enabledPackages.mapValues { getVersionNumber(it.value) })
        context.dynamicConfig.disabledPackages.addAll(disabledPackages)
        passport.register(context)
        inertia.register(context)
        livewire.register(context)
    }
}
