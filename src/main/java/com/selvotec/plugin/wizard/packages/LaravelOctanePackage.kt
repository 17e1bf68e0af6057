/*
 * Adds the Octane entry to the wizard: configure adds laravel/octane as a composer package and
 * then octane:install as an artisan command on the generator settings. It overrides nothing else,
 * so this class makes no migration request.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelOctanePackage : InstallablePackage() {
    override val name: String = "Laravel Octane"
    override val description: String =
        "Laravel Octane supercharges your application's performance by serving your application using" +
        " high-powered application servers, including FrankenPHP, Open Swoole, Swoole, and RoadRunner." +
        " Octane boots your application once, keeps it in memory, and then feeds it requests at supersonic speeds."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/octane")
        settings.addArtisanCommand("octane:install")
    }
}
