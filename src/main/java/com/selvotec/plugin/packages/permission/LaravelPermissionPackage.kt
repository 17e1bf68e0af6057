/*
 * Registers per-project support for the role package under its Composer name and description, and
 * exposes the Blade directives it contributes.
 */
package com.selvotec.plugin.packages.permission

import com.intellij.openapi.components.Service
import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.BaseBladePackageSupport
import com.selvotec.plugin.blade.directives.HasBladeDirectives
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class LaravelPermissionPackage : BaseBladePackageSupport(), HasBladeDirectives {
    override val name: String
        get() = "spatie/laravel-permission"
    override val description: PackageDescription
        get() =
            PackageDescription(
                "https://github.com/spatie/laravel-permission",
                "This package allows you to manage user permissions and roles in a database.",
                "<b>Laravel Idea</b> completes blade directives declared in this package.",
            )
    /**
     * Delegates to the sync class so both report the same list; a new sync object and list are
     * built on every read, with nothing cached.
     */
    override val directives: List<Pair<String, BladeInjectionInfo?>>
        get() = LaravelPermissionBladeDirectivesSync().directives
}
