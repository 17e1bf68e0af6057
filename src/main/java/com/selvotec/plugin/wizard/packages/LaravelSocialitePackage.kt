/*
 * Describes the Socialite option. Its configure step only adds the laravel/socialite Composer
 * package and queues no Artisan command.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

internal class LaravelSocialitePackage : InstallablePackage() {
    override val name: String
        get() = "Laravel Socialite"

    override val description: String
        get() = "Provides a simple, convenient way to authenticate with OAuth providers"

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/socialite")
    }
}
