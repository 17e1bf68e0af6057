/*
 * Describes the Spatie media library option. Its configure step adds the Composer package and
 * queues a vendor:publish command restricted by tag to the package's migrations.
 */
package com.selvotec.plugin.wizard.packages.spatie

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.packages.InstallablePackage

internal class SpatieMediaLibraryPackage : InstallablePackage() {
    override val name: String
        get() = "Spatie media library"

    override val description: String
        get() = "This package can associate all sorts of files with Eloquent models."


    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("spatie/laravel-medialibrary")
        // The provider name stays double-quoted in the queued command, with each backslash escaped
        // once for the Kotlin string.
        settings.addArtisanCommand("vendor:publish --provider=\"Spatie\\MediaLibrary\\MediaLibraryServiceProvider\" --tag=medialibrary-migrations")
    }
}
