/*
 * Shows the detail view for one selected process command. A card layout switches between an empty
 * hint and a detail card, which holds a header bar above a console area. selectCurrentCommand sets
 * the shared `current` command and mounts its console. onStatusChanged and refreshHeader only act
 * when their id matches `current`. Toolbar lambdas read `current` and `mountedConsole` each time
 * they run, so they follow the latest selection. The console comes from ProcessService, and a
 * placeholder fills in when the service returns none for the id.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import com.selvotec.plugin.toolwindow.processes.runner.ProcessService
import java.awt.BorderLayout
import java.awt.CardLayout
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * A bar with name + status, and a console below that mirrors the selected
 * command's output (or a placeholder while the command is not running).
 */
class ProcessDetailPanel(
    private val processService: ProcessService,
) : JPanel() {

    private val cards = CardLayout()
    private val statusIconLabel = JBLabel()
    private val titleLabel = JBLabel().apply { font = ProcessesTheme.labelFont }
    private val statusLabel = JBLabel().apply { foreground = ProcessesTheme.mutedTextColor }
    private val consoleHost = JPanel(BorderLayout())
    /**
     * Built once and reused; it goes into consoleHost whenever getConsole returns null.
     */
    private val notRunPlaceholder: JComponent = centeredHint("Not running — press Run to stream output.")

    /**
     * `current` is the selected command, and `mountedConsole` is the service console now in
     * consoleHost, which is null while the placeholder is shown or before anything is mounted.
     */
    private var current: ProcessCommand? = null
    private var mountedConsole: JComponent? = null

    init {
        layout = cards
        add(centeredHint("Select a command"), CARD_EMPTY)
        add(createDetailCard(), CARD_DETAIL)
        // The panel starts on the empty card until a non-null command is selected.
        cards.show(this, CARD_EMPTY)
    }

    private fun createDetailCard(): JPanel = JPanel(BorderLayout()).apply {
        add(createHeader(), BorderLayout.NORTH)
        add(consoleHost, BorderLayout.CENTER)
    }

    private fun createHeader(): JPanel {
        val leftActionGroup = DefaultActionGroup().apply {
            // Run is enabled only with a selected command that is not running, and it passes that
            // command itself to startProcess.
            add(ProcessToolbarAction(
                text = "Run",
                description = "Start this process",
                icon = AllIcons.Actions.Execute,
                isEnabled = { current != null && !isCurrentRunning() },
                action = { current?.let(processService::startProcess) },
            ))
            add(ProcessToolbarAction(
                text = "Stop",
                description = "Stop this process",
                icon = AllIcons.Actions.Suspend,
                isEnabled = { isCurrentRunning() },
                action = { current?.let { processService.stopProcess(it.id) } },
            ))
        }
        // Setting targetComponent ties this toolbar's data context to the detail panel.
        val left = ActionManager.getInstance()
            .createActionToolbar(PROCESS_DETAIL_PLACE, leftActionGroup, true)
            .apply { targetComponent = this@ProcessDetailPanel }

        val main = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(statusIconLabel)
            add(Box.createHorizontalStrut(JBUI.scale(7)))
            add(titleLabel)
            add(Box.createHorizontalStrut(JBUI.scale(8)))
            add(statusLabel)
        }

        val rightActionGroup = DefaultActionGroup().apply {
            // Clear is enabled only while a real console is mounted, not the placeholder.
            add(ProcessToolbarAction(
                text = "Clear",
                description = "Clear the console output",
                icon = AllIcons.Actions.GC,
                isEnabled = { mountedConsole != null },
                action = { current?.let { processService.clearConsole(it.id) } },
            ))
        }
        val right = ActionManager.getInstance()
            .createActionToolbar(PROCESS_DETAIL_PLACE, rightActionGroup, true)
            .apply { targetComponent = this@ProcessDetailPanel }

        return JPanel(BorderLayout()).apply {
            // A one-pixel bottom line separates the header from the console, and the empty border
            // adds 4 vertical and 10 horizontal padding.
            border = JBUI.Borders.compound(
                JBUI.Borders.customLine(ProcessesTheme.borderColor, 0, 0, 1, 0),
                JBUI.Borders.empty(4, 10),
            )
            add(left.component, BorderLayout.WEST)
            add(main, BorderLayout.CENTER)
            add(right.component, BorderLayout.EAST)
        }
    }

    /**
     * With null, only the card is switched and the old console stays in consoleHost, but `current`
     * becomes null so Run and Stop turn disabled. Otherwise the console and header are filled
     * before the detail card is shown.
     */
    fun selectCurrentCommand(command: ProcessCommand?) {
        current = command
        if (command == null) {
            cards.show(this, CARD_EMPTY)
            return
        }
        mountConsole(command.id)
        refreshHeader(command.id)
        cards.show(this, CARD_DETAIL)
    }

    fun onStatusChanged(id: String) {
        // Updates for other ids are ignored. The console is mounted again because a started
        // process may now have a console where the placeholder was.
        if (current?.id != id) return
        mountConsole(id)
        refreshHeader(id)
    }

    fun refreshHeader(id: String) {
        // Returns without change when the id is not the current command's.
        val command = current?.takeIf { it.id == id } ?: return
        val status = processService.statusOf(id)
        statusIconLabel.icon = ProcessesTheme.statusIcon(status)
        titleLabel.text = command.displayLabel()
        // The processed total is successful plus failed, so 1200 successful and 3 failed give
        // "Processed jobs: 1,203, Successful: 1,200, Failed: 3".
        statusLabel.text = if (command.parseQueueOutput) {
            val successful = processService.processedCount(id)
            val failed = processService.failedCount(id)
            "${ProcessesTheme.statusText(status)} - Processed jobs: ${formatCount(successful + failed)}, Successful: ${formatCount(successful)}, Failed: ${formatCount(failed)}"
        } else {
            ProcessesTheme.statusText(status)
        }
    }

    fun currentId(): String? = current?.id

    private fun mountConsole(id: String) {
        val console = processService.getConsole(id)
        // Skips work when the same console is already shown. The componentCount check forces the
        // first mount, because a null console would otherwise equal the initial null
        // mountedConsole and leave the host empty.
        if (console === mountedConsole && consoleHost.componentCount > 0) return
        consoleHost.removeAll()
        consoleHost.add(console ?: notRunPlaceholder, BorderLayout.CENTER)
        mountedConsole = console
        // revalidate and repaint are needed because children changed on a container that may
        // already be visible.
        consoleHost.revalidate()
        consoleHost.repaint()
    }

    private fun isCurrentRunning(): Boolean =
        current?.let { processService.isRunning(it.id) } ?: false

    private fun centeredHint(text: String): JComponent =
        JPanel(BorderLayout()).apply {
            background = UIUtil.getListBackground()
            add(JBLabel(text, SwingConstants.CENTER).apply { foreground = ProcessesTheme.mutedTextColor }, BorderLayout.CENTER)
        }

    private fun formatCount(count: Int): String =
        String.format("%,d", count)

    companion object {
        private const val CARD_EMPTY = "empty"
        private const val CARD_DETAIL = "detail"

        // Both header toolbars share this place identifier.
        private const val PROCESS_DETAIL_PLACE = "LaravelProcessesDetailToolbar"
    }
}
