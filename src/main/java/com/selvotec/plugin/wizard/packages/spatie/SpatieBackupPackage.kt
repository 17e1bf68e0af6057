/*
 * Describes the Spatie backup option. Its configure step adds the Composer package and queues a
 * vendor:publish command limited to the backup-config tag.
 */
package com.selvotec.plugin.wizard.packages.spatie

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.packages.InstallablePackage

internal class SpatieBackupPackage : InstallablePackage() {
    override val name: String
        get() = "Spatie backup"

    override val description: String
        get() = "This Laravel package creates a backup of your application."


    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("spatie/laravel-backup")
        // Each backslash is escaped once, giving the provider name
        // Spatie\Backup\BackupServiceProvider inside double quotes.
        settings.addArtisanCommand("vendor:publish --provider=\"Spatie\\Backup\\BackupServiceProvider\" --tag=backup-config")
    }
}
