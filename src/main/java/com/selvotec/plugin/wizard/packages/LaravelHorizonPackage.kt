/*
 * Supplies the Horizon entry for the wizard's package list: configure adds laravel/horizon as a
 * composer package and horizon:install as an artisan command, and it does not call
 * requireMigrations.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelHorizonPackage : InstallablePackage() {
    override val name: String = "Laravel Horizon"
    override val description: String =
        "Laravel Horizon provides a beautiful dashboard and code-driven configuration for your Laravel powered Redis queues." +
        " Horizon allows you to easily monitor key metrics of your queue system such as job throughput, runtime, and job failures."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/horizon")
        settings.addArtisanCommand("horizon:install")
    }
}
