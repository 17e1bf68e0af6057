/*
 * Offers a choice among five frontend helper packages through a single combo box in a
 * configuration dialog. The form is created lazily on the first showConfigurationDialog call and
 * both reads and writes chosenStack, which starts at the Vue entry.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.dialogs.PackageConfigurationDialog
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor

class LaravelPrecognitionPackage : InstallablePackage() {
    override val name: String = "Laravel Precognition"
    override val description: String =
        "Laravel Precognition allows you to anticipate the outcome of a future HTTP request." +
        " One of the primary use cases of Precognition is the ability to provide \"live\" validation" +
        " for your frontend JavaScript application without having to duplicate your application's backend validation rules. "

    private val supportedStacks = listOf(
        "laravel-precognition-vue",
        "laravel-precognition-vue-inertia",
        "laravel-precognition-react",
        "laravel-precognition-react-inertia",
        "laravel-precognition-alpine"
    )

    /**
     * Holds the selected entry from supportedStacks. The combo box's saveValue lambda assigns it
     * and its getValue lambda reads it.
     */
    private var chosenStack = "laravel-precognition-vue"

    /**
     * Because the form is built by lazy, the same container and editor are returned on every later
     * access. Each time the dialog opens it reuses them, and they still read the last saved
     * chosenStack.
     */
    private val formContainer by lazy {
        val container = createFormContainer()
        // Each stack name serves as both the label and the value of its item, and the default is
        // whatever chosenStack holds when the form is first built.
        container.add(
            ComboBoxContainerEditor(
                "Precognition Package",
                getValue = { chosenStack },
                saveValue = { chosenStack = it },
                values = supportedStacks.map { it to it },
                defaultValue = chosenStack
            )
        )
        container
    }

    override fun isConfigurable(): Boolean = true

    /**
     * Returns the boolean from showAndGet as it is; the settings argument is not used.
     */
    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean {
        return PackageConfigurationDialog(name, formContainer).showAndGet()
    }

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        // adds no composer package or artisan command
    }
}
