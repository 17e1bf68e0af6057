/*
 * Registers Flux support as a project-level service. It names the package, supplies the
 * description shown to users and hands out a FluxComponentManager to resolve flux: tags. It also
 * adds the same three view folders to the dynamic config's ignored component roots.
 */
package com.selvotec.plugin.packages.flux

import com.intellij.openapi.components.Service
import com.selvotec.plugin.blade.BaseBladePackageSupport
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class FluxPackage: BaseBladePackageSupport() {
    override val name: String = "livewire/flux"

    override val description: PackageDescription get() {
        return PackageDescription(
            "https://fluxui.dev/",
            "The official Livewire component library. Built by the folks behind Livewire and Alpine.",
            "<b>Laravel Idea</b> completes all Flux components and their parameters."
        )
    }

    override fun getBladeComponentManager(settings: LaravelIdeaSettings): BladeComponentManager {
        return FluxComponentManager(settings)
    }

    /**
     * These three paths must stay in step with FluxComponentManager.getRoots, which resolves flux:
     * tags from the same folders; changing one list without the other splits the two behaviours.
     */
    override fun updateDynamicConfig(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
        dynamicConfig.ignoreBladeComponentRoots.add("resources/views/flux")
        dynamicConfig.ignoreBladeComponentRoots.add(settings.vendorPathDir + "livewire/flux/stubs/resources/views/flux")
        dynamicConfig.ignoreBladeComponentRoots.add(settings.vendorPathDir + "livewire/flux-pro/stubs/resources/views/flux")
    }
}
