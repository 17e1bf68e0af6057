/*
 * Offers running artisan commands in the IDE terminal and supplies the settings form for that
 * option. run passes the command list to a terminal built from the project's LaravelIdeaSettings.
 * getEditors lays out a title, a label, a prefix picker and a toggle for extra arguments. Both the
 * picker and the toggle read and write the per-project values kept in Terminal.
 */
package com.selvotec.plugin.integrations.terminal

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor
import javax.swing.JComponent

class TerminalArtisanCommandRunner : ArtisanCommandRunner {
    override val id: String get() {
        return "run-in-terminal"
    }

    override val displayName: String get() {
        return "In Terminal"
    }

    override fun run(project: Project, commands: List<String>, displayName: String) {
        TerminalManager.createForCommand(LaravelIdeaSettings.getInstance(project)).run(commands)
    }

    override fun getEditors(project: Project): List<ContainerEditor> {
        return listOf(
            TitleSeparatorContainerEditor("Terminal"),
            OnlyLabelEditor("Artisan call prefix"),
            RunConsoleEditor(project),
            BooleanContainerEditor(
                labelCaption = "Enable additional arguments",
                getValue = { Terminal.isShowAdditionalInput(project) },
                saveValue = { Terminal.setShowAdditionalInput(project, it) },
                toolTipText = "You will be able provide any additional arguments to artisan commands.\nPlease, reopen the artisan run dialog to apply changes"
            )
        )
    }

    /**
     * Edits the artisan prefix with a combo box of preset values plus a "Custom prefix..." entry
     * that enables a free-text field.
     */
    private class RunConsoleEditor(private val project: Project) : ContainerEditor {

        private val defaultValues = listOf(
            "php artisan",
            "sail artisan"
        )
        private val customPrefix = "Custom prefix..."

        val comboBox = ComboBox((defaultValues + customPrefix).toTypedArray())

        val textField = JBTextField().apply {
            toolTipText = "Custom prefix"
        }

        init {
            comboBox.addActionListener {
                // The text field is enabled only while the custom entry is selected, so its
                // contents are ignored when a preset is chosen.
                textField.isEnabled = comboBox.selectedItem == customPrefix
            }
        }

        override fun registerFields(container: FormContainer) {
            container.addField(comboBox, textField)
        }

        private fun getValue(): String {
            // Custom text is trimmed, so "  sail artisan " yields "sail artisan". Every other item
            // is a preset string, which is why the cast holds.
            return if (comboBox.selectedItem == customPrefix) {
                textField.text.trim()
            } else {
                comboBox.selectedItem as String
            }
        }

        override fun isModified(): Boolean {
            // Compares the stored value with what the form currently shows, so entering the stored
            // prefix as custom text counts as unmodified.
            return Terminal.getArtisanPrefix(project) != getValue()
        }

        override fun reset() {
            val artisanPrefix = Terminal.getArtisanPrefix(project)
            // A stored "sail artisan" selects its preset, while "docker compose exec app php
            // artisan" selects the custom entry and fills the field.
            if (defaultValues.contains(artisanPrefix)) {
                comboBox.selectedItem = artisanPrefix
            } else {
                comboBox.selectedItem = customPrefix
                textField.text = artisanPrefix
            }
        }

        override fun validate(): ValidationInfo? {
            val value = getValue()
            // Only the custom path can yield an empty value, since the presets are non-empty, so
            // the error is attached to the text field.
            if (value.isEmpty()) {
                return ValidationInfo("Artisan call prefix should not be empty", textField)
            }
            return null
        }

        override fun save() {
            Terminal.setArtisanPrefix(project, getValue())
        }

        override fun getComponents(): List<JComponent> {
            return listOf(comboBox, textField)
        }

        override fun getComponentToFocus(): ComboBox<String> {
            return comboBox
        }
    }
}
