/*
 * Sets up Laravel Pulse, with two optional publish steps chosen in a dialog. The lazily built form
 * binds two boolean editors to publishConfig and publishDashboard. configure reads those flags to
 * decide which extra vendor:publish tag commands follow the provider publish. Both flags start
 * false, so if the dialog is never shown only the composer package, the provider publish and the
 * migration request are added.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.dialogs.PackageConfigurationDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

class LaravelPulsePackage : InstallablePackage() {
    override val name: String = "Laravel Pulse"
    override val description: String =
        "Laravel Pulse delivers at-a-glance insights into your application's performance and usage." +
        " With Pulse, you can track down bottlenecks like slow jobs and endpoints, find your most active users, and more."
    private var publishConfig = false
    private var publishDashboard = false

    private val formContainer by lazy {
        val container = createFormContainer()

        container.add(
            BooleanContainerEditor(
                "Publish config",
                getValue = { publishConfig },
                saveValue = { publishConfig = it },
                defaultValue = true
            ),
            BooleanContainerEditor(
                "Publish dashboard",
                getValue = { publishDashboard },
                saveValue = { publishDashboard = it },
                defaultValue = true
            )
        )

        container
    }

    override fun isConfigurable(): Boolean = true

    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean {
        return PackageConfigurationDialog(name, formContainer).showAndGet()
    }

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/pulse")
        // This provider-wide publish is always added, before either tag-specific publish.
        settings.addArtisanCommand("vendor:publish --provider=\"Laravel\\Pulse\\PulseServiceProvider\"")
        // For example, with only publishDashboard true, the commands are the provider publish
        // followed by --tag=pulse-dashboard.
        if (publishConfig) {
            settings.addArtisanCommand("vendor:publish --tag=pulse-config")
        }

        if (publishDashboard) {
            settings.addArtisanCommand("vendor:publish --tag=pulse-dashboard")
        }

        // requireMigrations is called last, whatever the two flags hold.
        settings.requireMigrations()
    }
}
