/*
 * Describes the Spatie query builder option. Unlike the other Spatie options here, its configure
 * step only adds the Composer package and queues no vendor:publish or other Artisan command.
 */
package com.selvotec.plugin.wizard.packages.spatie

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.packages.InstallablePackage

internal class SpatieQueryBuilderPackage : InstallablePackage() {
    override val name: String
        get() = "Spatie query builder"

    override val description: String
        get() = "This package allows you to filter, sort and include eloquent relations based on a request."


    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("spatie/laravel-query-builder")
    }
}
