/*
 * Defines the Filament entry for the project wizard. A settings form edits the choices held in
 * this object's fields, and configure later turns them into one Composer package and one or two
 * Artisan commands. The form is built lazily when the dialog first opens and is then reused, so
 * edits persist between openings. If the dialog is never shown, configure uses the field defaults.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.dialogs.PackageConfigurationDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor
import com.lorlalin.plugin_pack.strings.prependIfNotEmpty

class InstallableFilamentPackage : InstallablePackage() {
    override val name: String = "Filament"

    override val description: String =
        "Filament: A collection of beautiful full-stack components. The perfect starting point for your next app."

    private var installScaffold = false
    private var publishConfig = false
    /**
     * Insertion-ordered map of sub-package flags. Each key set to true becomes a --key argument,
     * so the defaults give --panels --notifications.
     */
    private val subPackages = mutableMapOf("panels" to true, "notifications" to true)

    private val packageName: String get() = "filament/filament"

    /**
     * Each getter lambda reads the live map entry, which the setter updates through the map, so a
     * checkbox and its flag stay in step.
     */
    private val formContainer by lazy {
        createFormContainer().apply {
            add(TitleSeparatorContainerEditor("Packages"))
            addAll(
                subPackages.entries.map { option ->
                    BooleanContainerEditor(option.key, { option.value }, { subPackages[option.key] = it })
                },
            )
            add(TitleSeparatorContainerEditor("Scaffolding"))
            add(
                BooleanContainerEditor("Install scaffolding", { installScaffold }, { installScaffold = it }),
            )
            add(TitleSeparatorContainerEditor("Publish"))
            add(
                BooleanContainerEditor("Publish config", { publishConfig }, { publishConfig = it }),
            )
        }
    }

    private val arguments: String
        get() {
            // With nothing checked the result is an empty string. Example: the defaults plus
            // installScaffold give --panels --notifications --scaffold, and scaffold always comes
            // last.
            var args = subPackages.filter { it.value }.keys.toList()
            if (installScaffold) {
                args = args + "scaffold"
            }
            return args.joinToString(" ") { "--$it" }
        }

    override fun isConfigurable() = true

    override fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings) =
        PackageConfigurationDialog(name, formContainer).showAndGet()

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage(packageName)
        settings.addArtisanCommand("filament:install" + prependIfNotEmpty(arguments, " "))
        if (publishConfig) {
            settings.addArtisanCommand("vendor:publish --tag=filament-config")
        }
    }
}
