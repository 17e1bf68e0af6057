/*
 * Describes the Fortify entry for the project wizard: configure adds the laravel/fortify composer
 * package and the fortify:install artisan command to the generator settings, then marks the
 * settings as needing migrations.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelFortifyPackage : InstallablePackage() {
    override val name: String = "Laravel Fortify"
    override val description: String =
        "Laravel Fortify is a frontend agnostic authentication backend implementation for Laravel." +
        " Fortify registers the routes and controllers needed to implement all of Laravel's authentication features," +
        " including login, registration, password reset, email verification, and more."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/fortify")
        settings.addArtisanCommand("fortify:install")
        // Unlike Folio or Horizon, this package also calls requireMigrations on the settings.
        settings.requireMigrations()
    }
}
