/*
 * Defines the Boost entry for the project wizard. It keeps the base class's non-configurable
 * defaults, so no settings dialog is offered, and configure only registers the laravel/boost
 * Composer package.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelBoostPackage : InstallablePackage() {
    override val name: String = "Laravel Boost (AI)"

    override val description: String =
        "Laravel Boost accelerates AI-assisted development by providing the essential context and structure\n" +
        "that AI needs to generate high-quality, Laravel-specific code using any agent."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/boost")
    }
}
