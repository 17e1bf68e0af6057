/*
 * Describes the Sail option, which lets the user choose whether a devcontainer is set up. The
 * dialog's single boolean editor writes into the private useDevContainer flag, and configure reads
 * that flag later. The dialog must therefore run before configure for the choice to take effect;
 * if it never runs, the flag keeps its initial false.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.dialogs.PackageConfigurationDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

internal class LaravelSailPackage : InstallablePackage() {
    override val name: String
        get() = "Laravel Sail"

    override val description: String
        get() = "Laravel Sail: light-weight command-line interface for interacting with Laravel's default Docker development environment"

    override fun isConfigurable(): Boolean
        = true

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/sail")

        // An empty suffix leaves the bare command, while a set flag turns it into sail:install
        // --devcontainer.
        val arg = if (useDevContainer) " --devcontainer" else ""
        val command = "sail:install$arg"

        settings.addArtisanCommand(command)
    }

    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean {
        val dialog = PackageConfigurationDialog(name, formContainer)

        return dialog.showAndGet()
    }

    private var useDevContainer: Boolean = false

    /**
     * The form is built on first use, so a dialog shown again reuses the same form and editor.
     */
    private val formContainer by lazy {
        createFormContainer().apply {
            add(
                BooleanContainerEditor(
                    "use DevContainer",
                    { useDevContainer },
                    { useDevContainer = it },
                    defaultValue = true,
                )
            )
        }
    }
}
