/*
 * Collects queue worker options in a form and turns them into an artisan ProcessCommand with queue
 * output parsing turned on. Every edit to an option field, the connection combo or the checkbox
 * rebuilds the options through currentOptions. The resulting command text and a suggested label
 * then go to CommandPreview, which fills the label field until the user types in it. Validation
 * passes blank numeric fields and rejects negative or non-integer text, and backoff also accepts a
 * comma-separated list. result reads the fields at the moment it is accessed.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.processes.model.CommandType
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import com.selvotec.plugin.toolwindow.processes.model.QueueWorkerOptions

import javax.swing.JComponent
import javax.swing.event.DocumentEvent

class AddQueueWorkerDialog(
    project: Project,
    connections: List<String>,
) : DialogWrapper(project) {

    private val labelField = JBTextField()
    /**
     * The leading empty entry is the default choice and is drawn as "(default)". currentOptions
     * passes it on as an empty connection, which suggestLabel turns into "Default queue worker".
     */
    private val connectionCombo = ComboBox((listOf("") + connections).toTypedArray()).apply {
        renderer = SimpleListCellRenderer.create { label, value, _ ->
            label.text = if (value.isNullOrBlank()) "(default)" else value
        }
    }
    private val queueField = JBTextField()
    /**
     * Prefilled with "3", so the first preview and an untouched result already carry tries = "3".
     */
    private val triesField = JBTextField("3")
    private val timeoutField = JBTextField()
    private val sleepField = JBTextField()
    private val backoffField = JBTextField()
    private val maxJobsField = JBTextField()
    private val stopWhenEmptyCheckBox = JBCheckBox("Stop when the queue is empty")
    /**
     * Passing false starts the label in auto-fill mode; once the user types into labelField,
     * suggestions stop replacing it.
     */
    private val preview = CommandPreview(labelField, wasConfiguredManually = false)

    init {
        title = "New Queue Worker"
        // Listeners go in before the first sync. That sync writes the label inside
        // CommandLabelAutoFill's guarded update, so it does not count as a manual edit.
        installOptionsSync()
        syncPreviewAndLabel()
        init()
    }

    override fun createCenterPanel(): JComponent {
        val container = createFormContainer()
        container.addField(JBLabel("Label:"), labelField, "Optional")
        container.addField(JBLabel("Connection:"), connectionCombo, "Queue connection from config/queue.php")
        container.addField(JBLabel("Queue:"), queueField, "Comma-separated queue names to process")
        container.addField(JBLabel("Tries:"), triesField, "Number of attempts before a job is marked as failed")
        container.addField(JBLabel("Timeout:"), timeoutField, "Seconds a job may run before it is killed")
        container.addField(JBLabel("Sleep:"), sleepField, "Seconds to pause when no jobs are available")
        container.addField(
            JBLabel("Backoff:"),
            backoffField,
            "Seconds to wait before retrying a failed job; comma-separated for progressive backoff",
        )
        container.addField(JBLabel("Max jobs:"), maxJobsField, "Stop the worker after processing this many jobs")
        container.addField(null, stopWhenEmptyCheckBox)
        container.addField(JBLabel("Preview:"), preview.component)
        return container.panel.apply {
            preferredSize = JBUI.size(420, preferredSize.height)
        }
    }

    override fun getPreferredFocusedComponent(): JComponent = connectionCombo

    /**
     * Fields are checked in the order listed and the first failure wins; backoff is checked only
     * when all four pass. For example, tries "-1" yields "Tries must be a non-negative number" on
     * triesField.
     */
    override fun doValidate(): ValidationInfo? =
        listOf(
            triesField to "Tries",
            timeoutField to "Timeout",
            sleepField to "Sleep",
            maxJobsField to "Max jobs",
        ).firstNotNullOfOrNull { (field, name) -> validateNonNegativeNumber(field, name) }
            ?: validateBackoff()

    /**
     * The label is trimmed and may be empty.
     */
    val result: ProcessCommand get() = ProcessCommand(
        label = labelField.text.trim(),
        command = currentOptions().toArtisanCommand(),
        type = CommandType.ARTISAN,
        parseQueueOutput = true,
    )

    private fun installOptionsSync() {
        // labelField is left out on purpose: typing a label must not trigger a new suggestion.
        val optionFields = listOf(queueField, triesField, timeoutField, sleepField, backoffField, maxJobsField)
        optionFields.forEach { field ->
            field.document.addDocumentListener(object : DocumentAdapter() {
                override fun textChanged(e: DocumentEvent) = syncPreviewAndLabel()
            })
        }
        connectionCombo.addActionListener { syncPreviewAndLabel() }
        stopWhenEmptyCheckBox.addActionListener { syncPreviewAndLabel() }
    }

    private fun validateBackoff(): ValidationInfo? {
        val value = backoffField.text.trim()
        if (value.isEmpty()) return null
        // Each comma piece must parse as an Int of 0 or more. "5, 10,30" passes, while "5,,10" or
        // "5," fails because the empty piece maps to -1.
        val allNonNegative = value.split(',').all { (it.trim().toIntOrNull() ?: -1) >= 0 }
        return if (allNonNegative) null
            else ValidationInfo("Backoff must be a non-negative number or a comma-separated list", backoffField)
    }

    private fun validateNonNegativeNumber(textField: JBTextField, label: String): ValidationInfo? {
        val value = textField.text.trim()
        if (value.isEmpty()) return null
        // Non-numeric text such as "abc", or a value outside the Int range, maps to -1 and fails;
        // "0" passes.
        return if ((value.toIntOrNull() ?: -1) >= 0) null
            else ValidationInfo("$label must be a non-negative number", textField)
    }

    private fun syncPreviewAndLabel() {
        val options = currentOptions()
        preview.update(options.toArtisanCommand(), suggestLabel(options))
    }

    /**
     * A queue takes priority over a connection. Queue "emails" with connection "redis" gives
     * "emails queue worker", and both blank gives "Default queue worker".
     */
    private fun suggestLabel(options: QueueWorkerOptions): String = when {
        options.queue.trim().isNotBlank() -> "${options.queue.trim()} queue worker"
        options.connection.trim().isBlank() -> "Default queue worker"
        else -> "${options.connection.trim()} queue worker"
    }

    /**
     * Text is passed untrimmed; a null combo selection becomes an empty connection.
     */
    private fun currentOptions() = QueueWorkerOptions(
        connection = connectionCombo.selectedItem as? String ?: "",
        queue = queueField.text,
        tries = triesField.text,
        timeout = timeoutField.text,
        sleep = sleepField.text,
        backoff = backoffField.text,
        maxJobs = maxJobsField.text,
        stopWhenEmpty = stopWhenEmptyCheckBox.isSelected,
    )
}
