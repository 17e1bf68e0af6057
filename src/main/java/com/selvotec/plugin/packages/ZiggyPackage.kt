/*
 * Registers support for the tightenco/ziggy package as a project service. It supplies only the
 * package name and description, which say that it completes the JavaScript route() helper and its
 * parameters.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class ZiggyPackage : BasePackageSupport() {
    override val name = "tightenco/ziggy"

    override val description = PackageDescription(
        url = "https://github.com/tighten/ziggy",
        text = "Ziggy provides a JavaScript route() helper function that works like Laravel's," +
                " making it easy to use your Laravel named routes in JavaScript.",
        supportString = "<b>Laravel Idea</b> provides route() function and its parameters completion."
    )
}
