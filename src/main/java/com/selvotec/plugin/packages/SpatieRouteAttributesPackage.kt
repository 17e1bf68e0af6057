/*
 * Registers support for the spatie/laravel-route-attributes package as a project service. It
 * supplies only the package name and description that explain route-name completion based on
 * controller attributes.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class SpatieRouteAttributesPackage : BasePackageSupport() {
    override val name = "spatie/laravel-route-attributes"

    override val description = PackageDescription(
        url = "https://github.com/spatie/laravel-route-attributes",
        text = "Package allows to describe routes as controller method attributes.",
        supportString = "<b>Laravel Idea</b> completes route names, based on attributes."
    )
}
