/*
 * Adds Laravel Pennant to a new project: configure adds the laravel/pennant composer package and a
 * vendor:publish artisan command for Pennant's service provider, then requests migrations on the
 * shared settings.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelPennantPackage : InstallablePackage() {
    override val name: String = "Laravel Pennant"
    override val description: String =
        "Laravel Pennant is a simple and light-weight feature flag package - without the cruft. " +
                "Feature flags enable you to incrementally roll out new application features with confidence," +
                " A/B test new interface designs, complement a trunk-based development strategy, and much more."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/pennant")
        // The doubled backslashes and escaped quotes make the command text hold the literal
        // provider class name inside double quotes.
        settings.addArtisanCommand("vendor:publish --provider=\"Laravel\\Pennant\\PennantServiceProvider\"")
        settings.requireMigrations()
    }
}
