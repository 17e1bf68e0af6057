/*
 * Dialog that creates or edits a ProcessCommand, starting from an initial value and returning an
 * edited copy through result. Artisan commands get name completion, a preview, and a queue-output
 * checkbox. Console commands get only the label and command fields. For Artisan commands, each
 * edit of the command text updates the preview and, until the user clicks the checkbox, sets the
 * checkbox from looksLikeQueueCommand.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import icons.LaravelIcons
import javax.swing.JComponent

class AddProcessCommandDialog(
    project: Project,
    private val initial: ProcessCommand,
    artisanCommandNames: List<String>,
) : DialogWrapper(project) {
    private val isArtisan = initial.type.artisanPrefix
    private val labelField = JBTextField(initial.label)
    private val commandField = TextFieldWithAutoCompletion(
        project,
        TextFieldWithAutoCompletion.StringsCompletionProvider(
            if (isArtisan) (artisanCommandNames + QUEUE_COMMANDS).distinct() else emptyList(),
            LaravelIcons.config,
        ),
        false,
        initial.command,
    )
    private val queueCheckBox = JBCheckBox("Parse queue worker output").apply {
        isSelected = initial.parseQueueOutput
    }
    private val preview = CommandPreview(labelField, initial.command.isNotBlank() || initial.label.isNotBlank())
    /**
     * Starts as true when editing an existing command or when the flag is already set, so a saved
     * choice is not overwritten; a new command with blank text and the flag off gets
     * auto-detection.
     */
    private var queueManuallyToggled = initial.command.isNotBlank() || initial.parseQueueOutput

    init {
        title = if (initial.command.isBlank()) {
            "New ${if (isArtisan) "Artisan Command" else "Console Command"}"
        } else {
            "Edit ${if (isArtisan) "Artisan Command" else "Console Command"}"
        }
        // The listener is installed and the first sync is run before init(), so the preview and
        // checkbox match the initial text when the panel is built.
        if (isArtisan) {
            installCommandFieldSync()
            onCommandChanged()
        }
        init()
    }

    override fun createCenterPanel(): JComponent {
        val container = createFormContainer()

        container.addField(JBLabel("Label:"), labelField, "Optional")
        container.addField(
            JBLabel(if (isArtisan) "Artisan command:" else "Command:"),
            commandField,
        )
        if (isArtisan) {
            container.addField(JBLabel("Preview:"), preview.component)
            container.addField(null, queueCheckBox)
        }

        val panel = container.panel
        // Fixes the width at a scaled 420 while keeping the height the layout computed.
        panel.preferredSize = JBUI.size(420, panel.preferredSize.height)
        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent = commandField

    /**
     * Whitespace-only text also counts as blank, so OK stays blocked until a real command is
     * typed.
     */
    override fun doValidate(): ValidationInfo? = if (commandField.text.isBlank()) {
        ValidationInfo("Command is required", commandField)
    } else {
        null
    }

    val result: ProcessCommand get() {
        val command = commandField.text.trim()
        // A blank label falls back to the suggested label, or to an empty string when no
        // suggestion exists.
        val label = labelField.text.trim().ifBlank { ProcessCommand.suggestLabel(command, initial.type) ?: "" }
        return initial.copy(
            command = command,
            label = label,
            parseQueueOutput = isArtisan && queueCheckBox.isSelected,
        )
    }

    private fun installCommandFieldSync() {
        // Any click, even one that restores the previous state, turns auto-detection off for the
        // rest of the dialog.
        queueCheckBox.addActionListener { queueManuallyToggled = true }
        commandField.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                onCommandChanged()
            }
        })
    }

    private fun onCommandChanged() {
        val command = commandField.text.trim()
        if (!queueManuallyToggled) {
            // For example, typing queue:work with no manual toggle checks the box, provided
            // looksLikeQueueCommand accepts it.
            queueCheckBox.isSelected = ProcessCommand.looksLikeQueueCommand(command)
        }
        preview.update(command, ProcessCommand.suggestLabel(command, initial.type))
    }

    companion object {
        private val QUEUE_COMMANDS = listOf(
            "queue:work",
            "queue:listen",
            "queue:restart",
            "queue:retry",
            "queue:failed",
            "queue:clear",
            "horizon",
        )
    }
}
