/*
 * Defines the Envoy entry for the project wizard. It keeps the base class's non-configurable
 * defaults, so no settings dialog is offered, and configure only adds the laravel/envoy Composer
 * package, with no Artisan command or migration requirement.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelEnvoyPackage : InstallablePackage() {
    override val name: String = "Laravel Envoy"

    override val description: String =
        "Laravel Envoy is a tool for executing common tasks you run on your remote servers. " +
                "Using Blade style syntax, you can easily setup tasks for deployment, Artisan commands, and more. " +
                "Currently, Envoy only supports the Mac and Linux operating systems. However, Windows support is achievable using WSL2."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/envoy")
    }
}
