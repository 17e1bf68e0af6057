/*
 * Per-project service that marks the eloquent-power-joins package by Composer name, home page and
 * description; the completions for its query methods are defined in PowerJoinCompletions.
 */
package com.selvotec.plugin.packages.power_joins

import com.intellij.openapi.components.Service
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class LaravelPowerJoinsPackage : BasePackageSupport() {
    override val name: String
        get() = "kirschbaum-development/eloquent-power-joins"
    override val description: PackageDescription
        get() =
            PackageDescription(
                "https://github.com/kirschbaum-development/eloquent-power-joins",
                "The Laravel magic you know, now applied to joins.",
                "<b>Laravel Idea</b> provides some completions specific to this package.",
            )
}
