/*
 * Draws each ProcessCommand row: a status icon on the left, the label plus the muted command in
 * the middle, and success and failure counts on the right. One instance is reused for every row
 * because the method returns this. Each call therefore resets every label's text, colour and
 * visibility from ProcessService for that command's id, or stale values from the previous row
 * would show. Counts appear only for commands with parseQueueOutput.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.icons.AllIcons
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.toolwindow.logViewer.ui.RoundedSelectionPanel
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import com.selvotec.plugin.toolwindow.processes.runner.ProcessService

import java.awt.BorderLayout
import java.awt.Component

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer

class ProcessCommandListRenderer(
    private val service: ProcessService,
) : RoundedSelectionPanel(BorderLayout(), JBUI.insetsBottom(2)), ListCellRenderer<ProcessCommand> {

    private val iconLabel = JLabel()
    private val labelLabel = JLabel()
    private val commandLabel = JLabel()
    private val successCountLabel = JLabel().apply { icon = AllIcons.RunConfigurations.TestPassed }
    private val failedCountLabel = JLabel().apply { icon = AllIcons.Status.FailedInProgress }

    init {
        border = JBUI.Borders.empty(5, 10)
        isOpaque = false

        add(JPanel(BorderLayout()).apply {
            isOpaque = false
            border = JBUI.Borders.emptyRight(8)
            add(iconLabel, BorderLayout.CENTER)
        }, BorderLayout.WEST)

        // labelLabel in WEST keeps its preferred width, and commandLabel in CENTER takes the
        // remaining width.
        add(JPanel(BorderLayout()).apply {
            isOpaque = false
            labelLabel.font = ProcessesTheme.labelFont
            commandLabel.font = ProcessesTheme.monoFont
            commandLabel.foreground = ProcessesTheme.mutedTextColor
            add(labelLabel, BorderLayout.WEST)
            add(commandLabel, BorderLayout.CENTER)
        }, BorderLayout.CENTER)

        add(JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            border = JBUI.Borders.emptyLeft(8)
            add(successCountLabel)
            // Scaled so the gap between the counts follows the IDE's UI scale.
            add(Box.createHorizontalStrut(JBUI.scale(6)))
            add(failedCountLabel)
        }, BorderLayout.EAST)
    }

    override fun getListCellRendererComponent(
        list: JList<out ProcessCommand>,
        value: ProcessCommand?,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean,
    ): Component {
        selected = isSelected
        isOpaque = false
        // On a selected row all text uses the list's selection foreground; otherwise secondary
        // text is muted.
        labelLabel.foreground = if (isSelected) list.selectionForeground else list.foreground
        val secondaryColor = if (isSelected) list.selectionForeground else ProcessesTheme.mutedTextColor
        commandLabel.foreground = secondaryColor
        successCountLabel.foreground = secondaryColor
        failedCountLabel.foreground = secondaryColor

        if (value != null) {
            iconLabel.icon = ProcessesTheme.statusIcon(service.statusOf(value.id))
            labelLabel.text = value.displayLabel()
            // The dot separator sets the command apart from the label on the same line.
            commandLabel.text = "  ·  ${value.command}"
            val processed = service.processedCount(value.id)
            val failed = service.failedCount(value.id)
            // A running worker shows its success count even at 0, while the failure count appears
            // only once a failure exists.
            successCountLabel.isVisible = value.parseQueueOutput && (processed > 0 || service.isRunning(value.id))
            successCountLabel.text = processed.withThousandsSeparator()
            failedCountLabel.isVisible = value.parseQueueOutput && failed > 0
            failedCountLabel.text = failed.withThousandsSeparator()
        } else {
            // A null value clears every part so nothing is carried over from the last row drawn.
            iconLabel.icon = null
            labelLabel.text = ""
            commandLabel.text = ""
            successCountLabel.isVisible = false
            failedCountLabel.isVisible = false
        }
        return this
    }

    /**
     * Groups digits using the default locale, for example 12345 becomes "12,345" in an English
     * locale.
     */
    private fun Int.withThousandsSeparator(): String = String.format("%,d", this)
}
