/*
 * Renders the empty state of the processes tool window: a title, a short hint, and a row that
 * holds optional preset buttons, two columns of detected suggestions and a stack of add buttons,
 * all centered inside a scroll pane. setSuggestions rebuilds the suggestion columns and the preset
 * buttons, and it registers each checkbox in cards. Each checkbox toggle and each preset click
 * goes through updateAddSelectedButton, which keeps the "Add selected" label and its enabled state
 * in step with the checked count. Clicking "Add selected" passes the checked commands to
 * onAddSelected. The other three buttons hand off to the matching addActions callback.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.icons.AllIcons
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.toolwindow.processes.model.CommandType
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.GridBagLayout
import java.awt.GridLayout
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingConstants

/** Centered "no commands" state with one-click buttons to add commands. */
class ProcessEmptyStatePanel(
    private val onAddSelected: (List<ProcessCommand>) -> Unit,
    private val addActions: AddCommandActions,
) : JPanel(BorderLayout()) {

    /** A detected suggestion pairing its checkbox with the command added when selected. */
    private class SuggestionRow(val command: ProcessCommand, val checkBox: JBCheckBox)

    // Each section is its own vertical column so several suggestions stack
    // without growing sideways like a row would.
    private val processColumn = column()
    private val queueColumn = column()
    /**
     * GridLayout(1, 2) gives both columns the same width, so an empty column still keeps its half
     * of the space, with a 12px scaled gap between the two.
     */
    private val columnsPanel = JPanel(GridLayout(1, 2, JBUI.scale(12), 0)).apply {
        isOpaque = false
        alignmentX = CENTER_ALIGNMENT
        alignmentY = TOP_ALIGNMENT
        add(processColumn)
        add(queueColumn)
    }

    /**
     * Rows from the latest setSuggestions call only, in creation order. It is cleared on each
     * rebuild so that counts and checkedCommands see just the checkboxes that are currently shown.
     */
    private val cards = mutableListOf<SuggestionRow>()
    private val presetButtons = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        isOpaque = false; alignmentX = LEFT_ALIGNMENT
    }
    /**
     * Hidden until setSuggestions receives at least one preset.
     */
    private val presetsSection = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS); isOpaque = false
        alignmentY = TOP_ALIGNMENT; alignmentX = LEFT_ALIGNMENT; isVisible = false
        border = JBUI.Borders.emptyRight(16)
        add(caption("START WITH")); add(Box.createVerticalStrut(JBUI.scale(8))); add(presetButtons); add(Box.createVerticalGlue())
    }
    private val addSelectedButton = JButton("Add selected").apply {
        alignmentX = LEFT_ALIGNMENT
        // The selection is read when the button is clicked, not when the listener is attached.
        addActionListener { onAddSelected(checkedCommands()) }
    }

    // Buttons stacked as wide controls so the full button text is visible.
    private val buttonsPanel = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS); isOpaque = false; alignmentY = TOP_ALIGNMENT
        add(stackButton(addSelectedButton))
        add(Box.createVerticalStrut(JBUI.scale(12)))
        add(stackButton(JButton("Add queue", AllIcons.General.Add).apply { addActionListener { addActions.queue() } }))
        add(Box.createVerticalStrut(JBUI.scale(6)))
        add(stackButton(JButton("Add artisan command", AllIcons.General.Add).apply { addActionListener { addActions.artisan() } }))
        add(Box.createVerticalStrut(JBUI.scale(6)))
        add(stackButton(JButton("Add console command", AllIcons.General.Add).apply { addActionListener { addActions.console() } }))
        add(Box.createVerticalGlue())
    }

    // presets | discovered commands | buttons
    private val mainRow = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.X_AXIS); isOpaque = false; alignmentX = CENTER_ALIGNMENT
        add(presetsSection); add(columnsPanel); add(Box.createHorizontalStrut(JBUI.scale(16))); add(buttonsPanel)
    }

    init {
        // Center the content both ways.
        val centering = JPanel(GridBagLayout()).apply { isOpaque = false; add(createContent()) }
        // The centering panel sits in a scroll pane, so a narrow tool window scrolls instead of
        // clipping the row. The pane, its border and its viewport are made transparent so the
        // panel background shows through.
        add(JBScrollPane(centering).apply {
            border = JBUI.Borders.empty(); isOpaque = false; viewport.isOpaque = false
            horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
            verticalScrollBar.unitIncrement = JBUI.scale(16)
        }, BorderLayout.CENTER)
    }

    private fun createContent(): JPanel {
        val content = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS); isOpaque = false
            maximumSize = JBUI.size(CONTENT_WIDTH, Int.MAX_VALUE)          // wide enough for presets + suggestions + buttons
        }
        content.add(JBLabel("No commands yet").apply {
            // The title uses the theme label font, enlarged by a scaled 2 points over the label's
            // current size.
            font = ProcessesTheme.labelFont.deriveFont((font.size + JBUI.scale(2)).toFloat()); alignmentX = CENTER_ALIGNMENT
        })
        content.add(Box.createVerticalStrut(JBUI.scale(6)))
        content.add(JBLabel(
            "<html><div style='text-align:center'>Save a command to start a long-running process and stream its output here.</div></html>",
            SwingConstants.CENTER,
        ).apply { foreground = ProcessesTheme.mutedTextColor; alignmentX = CENTER_ALIGNMENT })
        content.add(Box.createVerticalStrut(JBUI.scale(20)))
        content.add(mainRow)
        return content
    }

    /** Stretch a button to the full column width so its full text is visible. */
    private fun stackButton(button: JButton): JButton {
        button.alignmentX = LEFT_ALIGNMENT
        // An unbounded width with the preferred height lets a Y_AXIS BoxLayout stretch the button
        // across the column without growing it vertically.
        button.maximumSize = Dimension(Int.MAX_VALUE, button.preferredSize.height)
        return button
    }

    private fun caption(text: String) = JBLabel(text).apply {
        font = ProcessesTheme.statsCaptionFont; border = JBUI.Borders.emptyLeft(5); foreground = ProcessesTheme.mutedTextColor
        alignmentX = LEFT_ALIGNMENT
    }

    /** A top-anchored vertical column for one section's suggestions. */
    private fun column() = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS); isOpaque = false; alignmentX = LEFT_ALIGNMENT
    }

    /** Fills a column with a caption and its stacked suggestion cards (no-op when empty). */
    private fun fillColumn(column: JPanel, header: String, suggestions: List<ProcessCommand>, preselectFirst: Boolean) {
        // An empty list leaves the column with no children, but it still takes its grid cell.
        if (suggestions.isEmpty()) return
        column.add(caption(header))
        column.add(Box.createVerticalStrut(JBUI.scale(6)))
        // Struts go only between cards, so three suggestions get two 5px gaps.
        suggestions.forEachIndexed { i, command ->
            if (i > 0) column.add(Box.createVerticalStrut(JBUI.scale(5)))
            column.add(createSuggestionCard(command, preselectFirst && i == 0))
        }
        column.add(Box.createVerticalGlue())
    }

    /** Sets detected suggestions into Processes / Queue workers columns plus quick presets. */
    fun setSuggestions(suggestions: List<ProcessCommand>, presets: List<QuickAddPreset>) {
        cards.clear(); processColumn.removeAll(); queueColumn.removeAll()
        // partition puts the matching items first. Commands with parseQueueOutput set go to the
        // queue column and the rest go to processes. Only the queue column preselects its first
        // card, so two queue workers and any processes start as "Add selected (1)".
        val (queue, processes) = suggestions.partition { it.parseQueueOutput }
        fillColumn(processColumn, "PROCESSES", processes, preselectFirst = false)
        fillColumn(queueColumn, "QUEUE WORKERS", queue, preselectFirst = true)
        presetButtons.removeAll()
        presets.forEachIndexed { i, preset ->
            if (i > 0) presetButtons.add(Box.createVerticalStrut(JBUI.scale(6)))
            presetButtons.add(stackButton(JButton(preset.label).apply {
                // The tooltip lists the preset's member command strings, so the user can see what
                // the preset would check.
                toolTipText = preset.members.joinToString("  ·  ") { it.command }
                addActionListener { selectPreset(preset) }
            }))
        }
        presetsSection.isVisible = presets.isNotEmpty()
        // The count is refreshed once after the rebuild. revalidate and repaint are needed because
        // children changed on a panel that may already be showing.
        updateAddSelectedButton(); revalidate(); repaint()
    }

    private fun createSuggestionCard(suggestion: ProcessCommand, preselect: Boolean): JComponent {
        val checkBox = JBCheckBox(suggestion.label).apply {
            // isSelected is set before the item listener is attached below, so the preselection
            // fires no update. setSuggestions covers this by calling updateAddSelectedButton at
            // the end.
            isOpaque = false; isSelected = preselect; toolTipText = suggestion.command
            border = JBUI.Borders.empty(); alignmentX = LEFT_ALIGNMENT   // tight to the caption/row edges
        }
        checkBox.addItemListener { updateAddSelectedButton() }
        cards.add(SuggestionRow(suggestion, checkBox))
        return checkBox
    }

    /**
     * The order follows cards, so checked process suggestions come before checked queue workers.
     */
    private fun checkedCommands(): List<ProcessCommand> = cards.filter { it.checkBox.isSelected }.map { it.command }

    private fun updateAddSelectedButton() {
        val count = cards.count { it.checkBox.isSelected }
        addSelectedButton.text = if (count > 0) "Add selected ($count)" else "Add selected"
        addSelectedButton.isEnabled = count > 0
        // rootPane is null until the panel is in a window. Once it is attached, Enter triggers
        // "Add selected".
        rootPane?.defaultButton = addSelectedButton
    }

    /** Checks exactly the suggestions that belong to the preset and unchecks the rest. */
    private fun selectPreset(preset: QuickAddPreset) {
        // Commands are matched by text, type and queue-output parsing.
        fun key(command: ProcessCommand): Triple<String, CommandType, Boolean> =
            Triple(command.command, command.type, command.parseQueueOutput)

        // A preset member with no matching suggestion simply matches nothing. Two suggestions with
        // the same command, type and flag are both checked.
        val memberKeys = preset.members.map(::key).toSet()
        // Each change fires the checkbox item listener, so the button label updates per card. The
        // call below settles the final state even when nothing changed.
        cards.forEach { it.checkBox.isSelected = key(it.command) in memberKeys }
        updateAddSelectedButton()
    }

    companion object {
        /**
         * Unscaled pixels. JBUI.size scales the value for the current display.
         */
        private const val CONTENT_WIDTH = 620
    }
}
