/*
 * Describes the Scout option, which adds its Composer package and can also publish its config. The
 * dialog shows a lazily built form whose one boolean editor is bound to the private isConfig flag.
 * Because configure reads that flag, the publish step depends on the dialog having run before
 * configure.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.dialogs.PackageConfigurationDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

internal class LaravelScoutPackage : InstallablePackage() {
    override val name: String
        get() = "Laravel Scout"

    override val description: String
        get() = "Laravel Scout provides a simple, driver based solution for adding full-text search to your Eloquent models. Using model observers, Scout will automatically keep your search indexes in sync with your Eloquent records."

    override fun isConfigurable(): Boolean
        = true

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/scout")

        // With isConfig false, its value until the editor saves, only the package is added and no
        // vendor:publish step is queued.
        if (isConfig) {
            // The backslashes are escaped for Kotlin, so the queued command reads
            // --provider="Laravel\Scout\ScoutServiceProvider" with the double quotes kept.
            settings.addArtisanCommand("vendor:publish --provider=\"Laravel\\Scout\\ScoutServiceProvider\"")
        }
    }

    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean {
        val dialog = PackageConfigurationDialog(name, formContainer)

        return dialog.showAndGet()
    }

    private var isConfig: Boolean = false

    /**
     * The form is created on first use, so repeated dialogs share one form and its editor.
     */
    private val formContainer by lazy {
        createFormContainer().apply {
            add(
                BooleanContainerEditor(
                    "Publish config",
                    getValue = { isConfig },
                    saveValue = { isConfig = it },
                    defaultValue = true,
                ),
            )
        }
    }
}
