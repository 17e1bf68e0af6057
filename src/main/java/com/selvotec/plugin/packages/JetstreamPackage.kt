/*
 * Registers project-level support for the laravel/jetstream package. When the dynamic config is
 * rebuilt, it adds the Jetstream vendor components directory as a Blade component root with the
 * "jet-" prefix and an empty namespace. It also appends the same directory to the ignored
 * component roots, so both lists receive one identical path string.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class JetstreamPackage(project: Project) : BasePackageSupport() {

    override val name: String
        get() = "laravel/jetstream"

    override val description: PackageDescription
        get() = PackageDescription(
            url = "https://jetstream.laravel.com",
            text = "Laravel starter kit with login, registration, email verification, two-factor authentication, session management, and API via Laravel Sanctum.",
            supportString = "<b>Laravel Idea</b> completes JetStream blade and livewire components.",
        )

    override fun updateDynamicConfig(
        settings: LaravelIdeaSettings,
        dynamicConfig: LaravelIdeaDynamicConfig
    ) {
        // The path is built by plain string concatenation onto settings.vendorPath. For example, a
        // vendorPath of "vendor" yields "vendor/laravel/jetstream/resources/views/components".
        dynamicConfig.bladeComponentRoots.add(
            BladeComponentRoot(
                path = settings.vendorPath + "/laravel/jetstream/resources/views/components",
                namespace = "",
                prefix = "jet-"
            )
        )
        // The string here is built exactly like the root path above, so it matches that entry
        // character for character.
        dynamicConfig.ignoreBladeComponentRoots.add(settings.vendorPath + "/laravel/jetstream/resources/views/components")
    }
}
