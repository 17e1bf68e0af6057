/*
 * Registers per-project support for the package named by `name`, with a description shown to
 * users, and exposes the PHP generator class name so other code can compare types against it.
 */
package com.selvotec.plugin.packages.faker

import com.intellij.openapi.components.Service
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class FakerPackage : BasePackageSupport() {
    override val name = "fakerphp/faker"
    override val description = PackageDescription(
        url = "https://github.com/FakerPHP/Faker",
        text = "Faker is a PHP library that generates fake data for you.",
        supportString = "<b>Laravel Idea</b> provides some completions."
    )

    companion object {
        // Shared constant, so callers need no service instance to compare against it.
        val generatorClass = Fqn("\\Faker\\Generator")
    }
}
