/*
 * Registers project-level support for the legacy factories package under its composer name, with a
 * user-facing description and a static lookup whose result is nullable when the service cannot be
 * obtained.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class LegacyFactoriesPackage : BasePackageSupport() {

    override val name = "laravel/legacy-factories"

    companion object {
        fun getInstance(project: Project): LegacyFactoriesPackage? = project.getPackageService<LegacyFactoriesPackage>()
    }

    override val description = PackageDescription(
        url = "https://github.com/laravel/legacy-factories",
        text = "Supports old-style factories for Laravel >=8 versions.",
        supportString = "<b>Laravel Idea</b> generates old-style factories with all fields."
    )
}
