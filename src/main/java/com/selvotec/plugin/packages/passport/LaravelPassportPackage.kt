/*
 * Registers project-level support for the Passport package, with its name and the description text
 * shown for it.
 */
package com.selvotec.plugin.packages.passport

import com.intellij.openapi.components.Service
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

/**
 * A project-level service, so each project gets its own instance.
 */
@Service(Service.Level.PROJECT)
class LaravelPassportPackage : BasePackageSupport() {
    override val name = "laravel/passport"

    override val description = PackageDescription(
        url = "https://github.com/laravel/passport",
        text = "Laravel Passport provides a full OAuth2 server implementation for your Laravel application.",
        supportString = "<b>Laravel Idea</b> completes Passport scopes and the scope middleware."
    )
}
