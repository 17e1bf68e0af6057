/*
 * Drives the wizard's Swing controls as a user would, then checks what
 * LaravelProjectGeneratorSettings yields: ticked package boxes become composer packages and
 * artisan commands, and each starter kit picked in the combo box, once applied, sets the core
 * package and its stability flag.
 */
package com.selvotec.plugin.wizard

import com.selvotec.plugin.wizard.forms.StarterKitSelectForm
import host.HostApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import javax.swing.JCheckBox
import javax.swing.JComboBox

class ProjectWizardCommandsTest {
    @BeforeEach
    fun setUp() {
        HostApplication.setUp()
    }

    /**
     * Lists the component and every descendant depth first, parent before children, so controls
     * nested in sub-panels are found; a panel holding a box and a sub-panel with a combo gives
     * panel, box, sub-panel, combo.
     */
    private fun Component.tree(): List<Component> = listOf(this) + ((this as? Container)?.components?.flatMap { it.tree() } ?: emptyList())

    @Test
    fun `the packages ticked in the wizard give the composer packages and artisan commands`() {
        val packages = LaravelProjectPackages()
        val settings = LaravelProjectGeneratorSettings(packages)
        // Boxes are keyed by label; getValue throws if a label is missing, failing the test.
        val boxes = packages.getConfigurationPanel(settings) {}.tree().filterIsInstance<JCheckBox>().associateBy { it.text }
        listOf("Filament", "Laravel Sail", "Laravel Passport (OAuth2)", "Laravel Scout", "Laravel Telescope", "Spatie permission", "Laravel Dusk")
            .forEach { boxes.getValue(it).doClick() }
        // A second click unticks Dusk, so it must appear in neither expected list.
        boxes.getValue("Laravel Dusk").doClick()

        settings.configurePackages()
        assertEquals(
            listOf("filament/filament", "laravel/sail", "laravel/scout", "laravel/telescope", "spatie/laravel-permission"),
            settings.listComposerPackages()
        )
        assertEquals(
            listOf(
                "--no-interaction filament:install --panels --notifications",
                "--no-interaction sail:install",
                "--no-interaction install:api --passport",
                "--no-interaction telescope:install",
                "--no-interaction vendor:publish --provider=\"Spatie\\Permission\\PermissionServiceProvider\"",
            ),
            settings.listArtisanCommands()
        )
    }

    @Test
    fun `the chosen starter kit decides the core package and its stability`() {
        val settings = LaravelProjectGeneratorSettings(LaravelProjectPackages())
        val form = StarterKitSelectForm(settings)
        // single() fails unless the form holds exactly one combo box.
        val combo = form.panel.tree().filterIsInstance<JComboBox<*>>().single()
        val chosen = listOf("Base Laravel", "React", "Livewire + Volt").map { label ->
            combo.selectedItem = (0 until combo.itemCount).map(combo::getItemAt).first { it.toString() == label }
            form.apply()
            // Keeps only the last argument, e.g. the stability flag "--stability=dev".
            settings.getCorePackageName() + " " + settings.getCorePackageArguments().substringAfterLast(' ')
        }
        assertEquals(
            listOf(
                "laravel/laravel --stability=stable",
                "laravel/react-starter-kit --stability=dev",
                "laravel/livewire-starter-kit:dev-components --stability=dev",
            ),
            chosen
        )
        // The settings keep the last choice, Livewire + Volt.
        assertEquals("--remove-vcs --prefer-dist --ansi --no-interaction --ignore-platform-reqs --stability=dev", settings.getCorePackageArguments())
    }
}
