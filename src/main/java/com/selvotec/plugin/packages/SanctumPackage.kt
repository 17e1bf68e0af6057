/*
 * Registers support for the laravel/sanctum package as a project service. When the dynamic config
 * is updated, it adds "auth:sanctum" to the extra middleware names offered in route completion.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class SanctumPackage : BasePackageSupport() {
    override val name = "laravel/sanctum"

    override val description = PackageDescription(
        url = "https://github.com/laravel/sanctum",
        text = "Laravel Sanctum provides a featherweight authentication system for SPAs (single page applications), mobile applications, and simple, token based APIs.",
        supportString = "<b>Laravel Idea</b> just adds 'auth:sanctum' for middleware completions."
    )
    /**
     * The settings argument is not read here, since this package only contributes a fixed
     * middleware name.
     */
    override fun updateDynamicConfig(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
        dynamicConfig.routingAdditionalMiddleware.add("auth:sanctum")
    }
}
