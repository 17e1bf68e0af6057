/*
 * Represents OAuth2 server support in the wizard's package list.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelPassportPackage : InstallablePackage() {
    override val name: String = "Laravel Passport (OAuth2)"
    override val description: String =
        "Laravel Passport provides a full OAuth2 server implementation for your" +
        " Laravel application in a matter of minutes. Passport is built on top of" +
        " the League OAuth2 server that is maintained by Jordan Fenwick and Casey Marlowe"

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        // No composer package is added here; the single artisan command install:api with the
        // --passport flag is the only thing configure adds.
        settings.addArtisanCommand("install:api --passport")
    }
}
