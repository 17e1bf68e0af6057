/*
 * Lets the user pick a Jetstream frontend stack and a set of on/off install flags in a dialog,
 * then turns those choices into one composer package and one artisan install command. The dialog's
 * form is built lazily from chosenStack and options, and its editors write back into those same
 * fields. For the choices to take effect, showConfigurationDialog has to run before configure;
 * otherwise the defaults are used, which are livewire and no flags.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.dialogs.PackageConfigurationDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor

@Deprecated("Obsolete since laravel 12")
class LaravelJetstreamPackage : InstallablePackage() {
    override val name: String = "Laravel Jetstream"
    override val description: String = "Laravel Jetstream Support"

    private val supportedStacks = listOf("livewire", "inertia")
    private var chosenStack = "livewire"

    private val options = mutableMapOf<String, Boolean>(
        "dark" to false,
        "teams" to false,
        "api" to false,
        "verification" to false,
        "pest" to false,
        "ssr" to false
    )

    private val formContainer by lazy {
        val container = createFormContainer()
        // Each stack name is both the label and the value of its combo box item.
        container.add(
            ComboBoxContainerEditor(
                "Frontend Stack",
                getValue = { chosenStack },
                saveValue = { chosenStack = it },
                values = supportedStacks.map { it to it },
                defaultValue = chosenStack
            )
        )
        container.addAll(
            options.map { option ->
                BooleanContainerEditor(option.key, getValue = { option.value }, saveValue = { options[option.key] = it })
            }
        )
        container
    }

    override fun isConfigurable(): Boolean = true

    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean {
        return PackageConfigurationDialog(name, formContainer).showAndGet()
    }

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/jetstream")
        // Only the flags set to true become arguments, in the map's insertion order; for example,
        // with dark and teams true this gives "--dark --teams".
        val command = options.filter { it.value }.map { "--${it.key}" }.joinToString(" ")
        // trim removes the trailing space when no flag is set, so the result is "jetstream:install
        // livewire" and not "jetstream:install livewire ".
        settings.addArtisanCommand("jetstream:install $chosenStack $command".trim())
    }
}
