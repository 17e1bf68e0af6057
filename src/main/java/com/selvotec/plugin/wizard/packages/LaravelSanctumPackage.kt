/*
 * Describes the Sanctum option for the wizard. Its configure step adds no Composer package and
 * only queues the install:api Artisan command. It overrides neither isConfigurable nor the dialog,
 * so both come from the base class.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

internal class LaravelSanctumPackage : InstallablePackage() {
    override val name: String
        get() = "Laravel Sanctum"

    override val description: String
        get() = "Laravel Sanctum provides a featherweight authentication system for SPAs (single page applications), mobile applications, and simple, token based APIs. Sanctum allows each user of your application to generate multiple API tokens for their account. These tokens may be granted abilities / scopes which specify which actions the tokens are allowed to perform."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addArtisanCommand("install:api")
    }
}
