/*
 * Describes the Folio entry for the project wizard: when configure runs, it adds the composer
 * package laravel/folio and then the artisan command folio:install to the shared generator
 * settings.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelFolioPackage : InstallablePackage() {
    override val name: String = "Laravel Folio"
    override val description: String =
        "Laravel Folio is a powerful page based router designed to simplify routing in Laravel applications." +
        " With Laravel Folio, generating a route becomes as effortless as creating a Blade template"
    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/folio")
        settings.addArtisanCommand("folio:install")
    }
}
