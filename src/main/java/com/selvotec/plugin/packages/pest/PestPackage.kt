/*
 * Per-project service that declares the Pest package by Composer name, home page and description,
 * adding nothing beyond the base support class.
 */
package com.selvotec.plugin.packages.pest

import com.intellij.openapi.components.Service
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class PestPackage : BasePackageSupport() {
    override val name = "pestphp/pest"
    override val description = PackageDescription(
        "https://pestphp.com/",
        "An elegant PHP testing Framework.",
        "<b>Laravel Idea</b> can use Pest template for unit and feature tests.",
    )
}
