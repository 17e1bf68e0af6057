/*
 * Describes the Reverb broadcasting option for the project wizard. It gives a fixed display name
 * and description, and its configure step adds no Composer package, only queuing one Artisan
 * command on the shared settings.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

internal class LaravelReverbPackage : InstallablePackage() {
    override val name: String
        get() = "Laravel Reverb (Broadcast)"

    override val description: String
        get() = "Laravel Reverb brings blazing-fast and scalable real-time WebSocket communication directly to your Laravel application, and provides seamless integration with Laravel’s existing suite of event broadcasting tools."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addArtisanCommand("install:broadcasting")
    }
}
