/*
 * Describes the Spatie permission option. Its configure step adds the Composer package and queues
 * a vendor:publish command for its service provider. The command carries no tag, so the publish is
 * not narrowed to a single group.
 */
package com.selvotec.plugin.wizard.packages.spatie

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.packages.InstallablePackage

internal class SpatiePermissionPackage : InstallablePackage() {
    override val name: String
        get() = "Spatie permission"

    override val description: String
        get() = "This package allows you to manage user permissions and roles in a database."


    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("spatie/laravel-permission")
        settings.addArtisanCommand("vendor:publish --provider=\"Spatie\\Permission\\PermissionServiceProvider\"")
    }
}
