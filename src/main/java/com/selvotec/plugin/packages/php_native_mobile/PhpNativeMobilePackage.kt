/*
 * Per-project support for the mobile package: a Composer name and description, plus a component
 * manager that backs Blade component completion for the current settings.
 */
package com.selvotec.plugin.packages.php_native_mobile

import com.intellij.openapi.components.Service
import com.selvotec.plugin.blade.BaseBladePackageSupport
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class PhpNativeMobilePackage : BaseBladePackageSupport() {
    override val name: String
        get() = "nativephp/mobile"
    override val description: PackageDescription
        get() = PackageDescription(
        "https://nativephp.com/",
        "Cross-platform mobile development made easy.",
        "<b>Laravel Idea</b> completes blade components and their parameters."
    )

    /**
     * Builds a new manager bound to the given settings on each call; this class keeps no reference
     * to it.
     */
    override fun getBladeComponentManager(settings: LaravelIdeaSettings): BladeComponentManager {
        return PhpNativeMobileComponentManager(settings)
    }
}
