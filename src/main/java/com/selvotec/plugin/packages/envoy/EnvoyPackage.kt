/*
 * Registers Envoy support as a project-level service, exposing its package name, a description,
 * and the Blade directives it contributes.
 */
package com.selvotec.plugin.packages.envoy

import com.intellij.openapi.components.Service
import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.HasBladeDirectives
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import kotlin.Pair

@Service(Service.Level.PROJECT)
class EnvoyPackage : BasePackageSupport(), HasBladeDirectives {
    override val name: String
        get() = "laravel/envoy"

    override val description: PackageDescription
        get() = PackageDescription(
            "https://github.com/laravel/envoy",
            "Laravel Envoy provides a clean, minimal syntax for defining common tasks you run on your remote servers.",
            """<b>Laravel Idea</b> adds Envoy Blade directives and some completions."""
        )

    /**
     * Builds a new EnvoyBladeDirectivesSync on each access and returns its list, so this package
     * and the sync class always report the same directives.
     */
    override val directives: List<Pair<String, BladeInjectionInfo?>>
        get() = EnvoyBladeDirectivesSync().directives
}
