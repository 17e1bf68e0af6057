/*
 * Builds the left pane of the processes tool window: an icon toolbar and a RUNNING/TOTAL counter
 * row above a single-selection list of saved commands with a right-click menu. It only shows
 * things and forwards events. Every toolbar or menu action calls back through a constructor
 * lambda, and selection changes go to onSelect. The owner pushes data in through rebuildModel
 * whenever the saved commands change, and calls refreshStatuses when process states change. Both
 * calls reset the counters from the list model and from ProcessService.runningCount().
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.PopupHandler
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import com.selvotec.plugin.toolwindow.processes.runner.ProcessService
import com.lorlalin.plugin_pack.ui.PopupHelper
import icons.LaravelIcons
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListSelectionModel

/**
 * Left master pane: a mini-header (compact icon toolbar + live stats), the saved-commands list with
 * its context menu. Selection is single; status/icons are painted per row from [ProcessService].
 */
class ProcessListPanel(
    private val service: ProcessService,
    private val onSelect: (ProcessCommand?) -> Unit,
    private val onRunAll: () -> Unit,
    private val onStopAll: () -> Unit,
    internal val addActions: AddCommandActions,
    internal val suggestionsProvider: () -> List<ProcessCommand>,
    internal val onAddSuggestion: (ProcessCommand) -> Unit,
    private val onRefresh: () -> Unit,
    private val onEdit: (ProcessCommand) -> Unit,
    private val onRemove: (ProcessCommand) -> Unit,
    private val onMove: (ProcessCommand, moveUp: Boolean) -> Unit
) : JPanel(BorderLayout()) {

    /**
     * Backing model for the list. rebuildModel replaces its whole contents, and the TOTAL counter
     * and the Run all / Move Down checks read its size.
     */
    private val listModel = DefaultListModel<ProcessCommand>()
    internal val list = JBList(listModel)

    /**
     * Kept as a field so registerToolbarShortcuts can bind a shortcut to this same instance. It is
     * enabled only while at least one command is listed.
     */
    private val runAllAction = ProcessToolbarAction(
        "Run all", "Start all processes", AllIcons.Actions.RunAll,
        isEnabled = { listModel.size > 0 }, action = onRunAll
    )
    /**
     * Enabled only while the service reports at least one running process.
     */
    private val stopAllAction = ProcessToolbarAction(
        "Stop all", "Stop all running processes", AllIcons.Actions.Suspend,
        isEnabled = { service.runningCount() > 0 }, action = onStopAll
    )
    /**
     * Both labels start at "0" and change only through updateStats.
     */
    private val runningCountLabel = JBLabel("0").apply { font = ProcessesTheme.statsNumberFont }
    private val totalCountLabel = JBLabel("0").apply { font = ProcessesTheme.statsNumberFont }

    /**
     * The header goes in NORTH and the list, inside its scroll pane, fills CENTER.
     */
    init {
        add(createHeader(), BorderLayout.NORTH)
        add(createList(), BorderLayout.CENTER)
    }

    /** Bind the toolbar actions' shortcuts so they work while [host] is focused. */
    fun registerToolbarShortcuts(host: JComponent) {
        // Reuses the keymap shortcuts of the platform actions with these ids. If an action is
        // missing or has no shortcut set, no binding is made.
        val am = ActionManager.getInstance()
        am.getAction("RunClass")?.shortcutSet?.let { runAllAction.registerCustomShortcutSet(it, host) }
        am.getAction("StopBackgroundProcesses")?.shortcutSet?.let { stopAllAction.registerCustomShortcutSet(it, host) }
    }

    private fun createHeader(): JPanel {
        val header = JPanel(BorderLayout())

        // Icon button toolbar — its own row, above the stats row.
        val group = DefaultActionGroup().apply {
            add(runAllAction)
            add(stopAllAction)
            addSeparator()
            add(addCommandAction())
            add(ProcessToolbarAction("Refresh", "Reload the saved commands", AllIcons.Actions.Refresh, action = onRefresh))
            addSeparator()
            add(moveUpAction())
            add(moveDownAction())
        }
        // The target component is this panel, so the toolbar takes its data context and update
        // checks from the panel.
        val toolbar = ActionManager.getInstance()
            .createActionToolbar("toolbar", group, true).apply {
                targetComponent = this@ProcessListPanel
            }
        header.add(toolbar.component, BorderLayout.NORTH)

        // Stats row below: live RUNNING / TOTAL counters.
        header.add(createStatsRow(), BorderLayout.CENTER)
        return header
    }

    /** Plus button → a dropdown offering the add-command workflows and suggested commands. */
    private fun addCommandAction(): AnAction = object : AnAction(
        "Add Command", "Save a new command", AllIcons.General.Add
    ) {
        // The menu is rebuilt on every click, so suggestionsProvider is queried afresh each time.
        // The separator and the suggestion items appear only when it returns something.
        override fun actionPerformed(e: AnActionEvent) {
            val menu = DefaultActionGroup().apply {
                add(ProcessToolbarAction("Add queue...", "Configure a queue worker manually", AllIcons.General.Add) { addActions.queue() })
                add(ProcessToolbarAction("Add artisan command...", "Configure a php artisan command", AllIcons.General.Add) { addActions.artisan() })
                add(ProcessToolbarAction("Add console command...", "Configure another long-running process (e.g. npm run dev)", AllIcons.General.Add) { addActions.console() })
                val suggestions = suggestionsProvider()
                if (suggestions.isNotEmpty()) {
                    addSeparator()
                    suggestions.forEach { s ->
                        // Shown as "label  ·  command".
                        add(ProcessToolbarAction(
                            "${s.displayLabel()}  ·  ${s.command}",
                            s.command,
                            LaravelIcons.config
                        ) { onAddSuggestion(s) })
                    }
                }
            }
            // The menu opens under the clicked toolbar button when PopupHelper can find its
            // location. Otherwise it falls back to the best position for the event's data context.
            JBPopupFactory.getInstance()
                .createActionGroupPopup(null, menu, e.dataContext, false, true, false, null, -1, null)
                .let { popup -> PopupHelper.pointUnderActionButton(e)?.let(popup::show) ?: popup.showInBestPositionFor(e.dataContext) }
        }

        // Updates run on the UI thread.
        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
    }

    /**
     * Each call returns a new instance, so the toolbar and the context menu each get their own
     * copy. The action is disabled with no selection (index -1) and on the first row (index 0).
     */
    private fun moveUpAction() = ProcessToolbarAction(
        "Move Up", "Move this command up", AllIcons.Actions.MoveUp,
        isEnabled = { list.selectedIndex > 0 },
        action = { list.selectedValue?.let { onMove(it, true) } }
    )

    /**
     * With 3 rows the range is 0 until 2, so rows 0 and 1 enable it, while the last row and "no
     * selection" do not. With 0 rows the range 0 until -1 is empty.
     */
    private fun moveDownAction() = ProcessToolbarAction(
        "Move Down", "Move this command down", AllIcons.Actions.MoveDown,
        isEnabled = { list.selectedIndex in 0 until (listModel.size - 1) },
        action = { list.selectedValue?.let { onMove(it, false) } }
    )

    /** RUNNING n / TOTAL n — live counts. */
    private fun createStatsRow(): JPanel = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.X_AXIS)
        border = JBUI.Borders.empty(4, 10, 7, 10)
        add(Box.createHorizontalStrut(JBUI.scale(5)))
        add(runningCountLabel)
        add(Box.createHorizontalStrut(JBUI.scale(4)))
        add(caption("RUNNING"))
        add(Box.createHorizontalStrut(JBUI.scale(16)))
        add(totalCountLabel)
        add(Box.createHorizontalStrut(JBUI.scale(4)))
        add(caption("TOTAL"))
        add(Box.createHorizontalGlue())
    }

    private fun caption(text: String) = JBLabel(text).apply {
        font = ProcessesTheme.statsCaptionFont
        foreground = ProcessesTheme.mutedTextColor
    }

    private fun createList(): JBScrollPane {
        // Single selection lets every action and callback act on list.selectedValue alone.
        list.selectionMode = ListSelectionModel.SINGLE_SELECTION
        list.cellRenderer = ProcessCommandListRenderer(service)
        list.emptyText.text = "No commands"
        list.border = JBUI.Borders.empty(4)
        // Intermediate events are skipped while a selection is still being dragged. onSelect
        // receives null when the selection is cleared, for example when rebuildModel empties the
        // model.
        list.addListSelectionListener { if (!it.valueIsAdjusting) onSelect(list.selectedValue) }
        installContextMenu()
        return JBScrollPane(list)
    }

    private fun installContextMenu() {
        // Delete is one action shared by the popup item and its keyboard shortcut.
        val removeAction = ProcessToolbarAction("Remove", "Delete this command", AllIcons.General.Remove,
            isEnabled = { list.selectedValue != null },
            action = { list.selectedValue?.let(onRemove) }
        )
        // The Delete shortcut is registered on the list, so it fires only while the list has
        // focus, and it runs the same isEnabled check as the menu item.
        removeAction.registerCustomShortcutSet(CommonShortcuts.getDelete(), list)

        val popup = DefaultActionGroup().apply {
            add(ProcessToolbarAction("Edit…", "Edit this command", AllIcons.Actions.Edit,
                isEnabled = { list.selectedValue != null },
                action = { list.selectedValue?.let(onEdit) }
            ))
            add(removeAction)
            addSeparator()
            add(moveUpAction())
            add(moveDownAction())
        }

        // Right-click selects the row under the cursor first, then shows the menu.
        list.addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) = maybeSelect(e)
            override fun mouseReleased(e: MouseEvent) = maybeSelect(e)

            // Which event is the popup trigger differs by platform, so both press and release are
            // checked. A negative index from locationToIndex leaves the selection as it was.
            private fun maybeSelect(e: MouseEvent) {
                if (e.isPopupTrigger) {
                    val index = list.locationToIndex(e.point)
                    if (index >= 0) list.selectedIndex = index
                }
            }
        })

        // Registers the action group as the list's context menu under the given place name.
        PopupHandler.installPopupMenu(list, popup, "LaravelProcessesListPopup")
    }

    /** Rebuild rows from [commands], keeping the selection on the same command if it still exists. */
    fun rebuildModel(commands: List<ProcessCommand>) {
        // The id is captured before the model is cleared, because clearing drops the current
        // selection.
        val previousId = list.selectedValue?.id
        listModel.clear()
        listModel.addAll(commands)
        // Example: if the previous id is now at index 2, keep is 2. If that id is gone or nothing
        // was selected, keep falls back to 0 for a non-empty list. For an empty list keep is -1
        // and no row is selected.
        val keep = when {
            previousId != null -> commands.indexOfFirst { it.id == previousId }.takeIf { it >= 0 }
            else -> null
        } ?: if (commands.isNotEmpty()) 0 else -1
        // Setting the index fires the selection listener, so onSelect sees the kept or fallback
        // row.
        if (keep >= 0) list.selectedIndex = keep
        updateStats()
    }

    fun selectCommandRow(id: String) {
        // Linear search by id. An unknown id returns early and leaves the current selection
        // unchanged.
        val index = (0 until listModel.size).firstOrNull { listModel.getElementAt(it).id == id } ?: return
        list.selectedIndex = index
    }

    /** Repaint the rows and refresh the RUNNING / TOTAL counts. */
    fun refreshStatuses() {
        // Repainting makes the cell renderer redraw each row, so status shown from the service is
        // refreshed without touching the model.
        list.repaint()
        updateStats()
    }

    private fun updateStats() {
        // Running = processes reported running by the service; total = rows in the list.
        runningCountLabel.text = service.runningCount().toString()
        totalCountLabel.text = listModel.size.toString()
    }

}
