/*
 * Defines the Breeze entry for the project wizard. A form edits the chosen frontend stack and five
 * boolean flags, and configure adds the Composer package, one breeze:install command built from
 * those choices, and a migration requirement.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.dialogs.PackageConfigurationDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor

@Deprecated("Deprecated since Laravel 12")
class LaravelBreezePackage : InstallablePackage() {
    override val name: String = "Laravel Breeze"

    override val description: String = "Laravel Breeze Support"

    private val supportedStacks: List<String> = listOf("blade", "livewire", "livewire-functional", "react", "vue", "api")
    /**
     * Default stack, also passed to the combo box as its initial selection. The combo box lists
     * each stack as both its value and its label.
     */
    private var chosenStack = "blade"

    private val options = mutableMapOf(
        "dark" to false,
        "pest" to false,
        "ssr" to false,
        "typescript" to false,
        "eslint" to false,
    )

    private val formContainer by lazy {
        createFormContainer().apply {
            add(
                ComboBoxContainerEditor(
                    "Frontend Stack",
                    { chosenStack },
                    { chosenStack = it },
                    supportedStacks.map { it to it },
                    chosenStack,
                ),
            )
            addAll(
                options.entries.map { option ->
                    BooleanContainerEditor(option.key, { option.value }, { options[option.key] = it })
                },
            )
        }
    }

    override fun isConfigurable(): Boolean = true

    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean =
        PackageConfigurationDialog(name, formContainer).showAndGet()

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/breeze")

        // Enabled flags in map insertion order; for example, dark and pest give --dark --pest, and
        // no enabled flags give an empty string.
        val command = options.filter { it.value }.keys.joinToString(" ") { "--$it" }

        // trim drops the trailing space left when no flag is set, giving breeze:install blade
        // rather than a string that ends in a space.
        settings.addArtisanCommand("breeze:install $chosenStack $command".trim())
        settings.requireMigrations()
    }
}
