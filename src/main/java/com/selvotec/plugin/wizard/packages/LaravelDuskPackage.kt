/*
 * Defines the Dusk entry for the project wizard. It has no settings form, and configure always
 * adds the laravel/dusk Composer package followed by the dusk:install Artisan command.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelDuskPackage : InstallablePackage() {
    override val name: String = "Laravel Dusk"

    override val description: String = "Laravel Dusk provides an expressive, easy-to-use browser automation and testing API. By default, Dusk does not require you to install JDK or Selenium on your local computer. Instead, Dusk uses a standalone ChromeDriver installation."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/dusk")
        settings.addArtisanCommand("dusk:install")
    }
}
