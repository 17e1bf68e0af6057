/*
 * Describes the Telescope option, which explicitly reports that it has no configuration dialog.
 * Its configure step adds the Composer package and then queues telescope:install, using no user
 * choices.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

internal class LaravelTelescopePackage : InstallablePackage() {
    override val name: String
        get() = "Laravel Telescope"

    override val description: String
        get() = "Laravel Telescope makes a wonderful companion to your local Laravel development environment. Telescope provides insight into the requests coming into your application, exceptions, log entries, database queries, queued jobs, mail, notifications, cache operations, scheduled tasks, variable dumps, and more."

    override fun isConfigurable(): Boolean
        = false

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        // The package is added before the install command is queued, the same package-then-command
        // order the other options here follow.
        settings.addComposerPackage("laravel/telescope")

        val command = "telescope:install"
        settings.addArtisanCommand(command)
    }
}
