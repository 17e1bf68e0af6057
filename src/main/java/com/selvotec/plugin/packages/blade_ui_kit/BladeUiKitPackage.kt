/*
 * Registers Blade UI Kit support as a project-level service. It supplies the package name and a
 * description. It also changes the dynamic configuration so the package's components come from its
 * config instead of its view directory.
 */
package com.selvotec.plugin.packages.blade_ui_kit

import com.intellij.openapi.components.Service
import com.selvotec.plugin.blade.BaseBladePackageSupport
import com.selvotec.plugin.extension.customConfig.models.blade.FromConfig
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig.BladeComponentsFromConfig
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class BladeUiKitPackage : BaseBladePackageSupport() {
    override val name: String
        get() = "blade-ui-kit/blade-ui-kit"

    override val description: PackageDescription
        get() = PackageDescription(
            url = "https://blade-ui-kit.com",
            text = "Blade UI Kit is a set of renderless components to utilise in your Laravel Blade views.",
            supportString = "<b>Laravel Idea</b> completes BLade UI Kit blade components and their parameters."
        )

    /**
     * Both changes append to dynamicConfig, and the ignored path is built from
     * settings.vendorPath.
     */
    override fun updateDynamicConfig(
        settings: LaravelIdeaSettings,
        dynamicConfig: LaravelIdeaDynamicConfig
    ) {
        // The package's own component views folder is excluded as a component root, so files there
        // are not treated as components.
        dynamicConfig.ignoreBladeComponentRoots.add(
            "${settings.vendorPath}/blade-ui-kit/blade-ui-kit/resources/views/components"
        )

        // Components are instead described through the blade-ui-kit configuration, with its
        // components and prefix keys and FromConfig.Fetch as the way classes are fetched.
        dynamicConfig.bladeComponentsFromConfig.add(
            BladeComponentsFromConfig(
                settings,
                "blade-ui-kit",
                "components",
                "prefix",
                classFetch = FromConfig.Fetch()
            )
        )
    }
}
