/*
 * Defines the Cashier entry for the project wizard. A two-checkbox form picks between the Paddle
 * and Stripe packages and whether to publish config. configure turns those choices into a Composer
 * package, Artisan publish commands and a migration requirement.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.dialogs.PackageConfigurationDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

class LaravelCashierPackage : InstallablePackage() {
    override val name: String = "Laravel Cashier"

    override val description: String = "Laravel Cashier provides an expressive, fluent interface to Stripe and Paddle billing services. It handles almost all of the boilerplate subscription billing code you are dreading."

    private var usePaddle = false
    /**
     * Defaults to true, so the config publish command is added unless the user clears the
     * checkbox.
     */
    private var publishConfig = true

    private val formContainer by lazy {
        createFormContainer().apply {
            add(
                BooleanContainerEditor(
                    "use Paddle",
                    { usePaddle },
                    { usePaddle = it },
                    true,
                    "Checking this box will use Paddle instead of Stripe",
                ),
            )
            add(BooleanContainerEditor("Publish config", { publishConfig }, { publishConfig = it }, true))
        }
    }

    override fun isConfigurable() = true

    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings) =
        PackageConfigurationDialog(name, formContainer).showAndGet()

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        // With usePaddle unchecked, which is the default, this selects laravel/cashier.
        val packageName = if (usePaddle) "laravel/cashier-paddle" else "laravel/cashier"
        settings.addComposerPackage(packageName)
        // The migrations tag is published whichever package is chosen; only the config publish
        // depends on a setting.
        settings.addArtisanCommand("vendor:publish --tag=\"cashier-migrations\"")
        if (publishConfig) {
            settings.addArtisanCommand("vendor:publish --tag=\"cashier-config\"")
        }
        settings.requireMigrations()
    }
}
