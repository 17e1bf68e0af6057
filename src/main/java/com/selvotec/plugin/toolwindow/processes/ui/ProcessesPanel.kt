/*
 * Shows the project's saved process commands in one of three cards: an empty state with quick-add
 * suggestions, a list-and-detail split view, or a placeholder while the project is still indexing.
 * refresh() reads the stored commands each time it runs and picks a card. It then computes
 * suggestions in the background and caches them for later. Callbacks for adding, editing, removing
 * and moving commands write to ProcessCommandsSettings and then call refresh(), so the view is
 * always rebuilt from the stored list. ProcessService events update the status displays, and
 * dispose() must run to unregister the listener.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageUtil
import com.intellij.ui.OnePixelSplitter
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.ConsoleCommands
import com.selvotec.plugin.toolwindow.logViewer.ui.LoadingPanel
import com.selvotec.plugin.toolwindow.processes.model.CommandType
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import com.selvotec.plugin.toolwindow.processes.runner.ProcessService
import com.selvotec.plugin.toolwindow.processes.settings.ProcessCommandsSettings
import java.awt.CardLayout
import java.util.concurrent.CancellationException
import javax.swing.JPanel

class ProcessesPanel(private val settings: LaravelIdeaSettings) : JPanel(), Disposable, ProcessService.Listener {
    private val project: Project = settings.project
    private val commandsSettings = project.service<ProcessCommandsSettings>()
    private val processService = project.service<ProcessService>()

    private val cards = CardLayout()

    /**
     * Filled only by refresh()'s background callback, so notYetAddedSuggestions() returns nothing
     * until that callback has run.
     */
    private var cachedSuggestions: List<ProcessCommand> = emptyList()

    /**
     * Once this is true, an empty command list shows the empty card even in dumb mode, because
     * suggestions are already available.
     */
    private var suggestionsLoaded = false

    // Prevents a second dialog from being opened while one is still being prepared
    private var commandDialogOpening = false

    private val addActions = AddCommandActions(
        queue = ::openAddQueueWorker,
        artisan = { openAddCommand(ProcessCommand(type = CommandType.ARTISAN)) },
        console = { openAddCommand(ProcessCommand(type = CommandType.SHELL)) },
    )

    private val listPanel = ProcessListPanel(
        service = processService,
        onSelect = { command -> detailPanel.selectCurrentCommand(command) },
        onRunAll = { processService.startAll(commandsSettings.getAll()) },
        onStopAll = { processService.stopAll() },
        addActions = addActions,
        suggestionsProvider = ::notYetAddedSuggestions,
        onAddSuggestion = ::addCommand,
        onRefresh = ::refresh,
        onEdit = ::editCommand,
        onRemove = ::removeCommand,
        onMove = { command, up -> moveCommand(command, up) },
    )

    private val detailPanel = ProcessDetailPanel(processService)

    private val emptyPanel = ProcessEmptyStatePanel(
        onAddSelected = { list -> addCommands(list) },
        addActions = addActions,
    )

    init {
        layout = cards

        val splitter = OnePixelSplitter(false, 0.4f).apply {
            firstComponent = listPanel
            secondComponent = detailPanel
            setAndLoadSplitterProportionKey("laravel-processes-splitter")
        }
        add(emptyPanel, CARD_EMPTY)
        add(splitter, CARD_SPLIT)
        add(LoadingPanel("processes-indexing", "Waiting for project initialization..."), CARD_INDEXING)

        listPanel.registerToolbarShortcuts(this)
        processService.addListener(this)

        // The project is checked again inside invokeLater because it can be disposed between
        // scheduling the refresh and the refresh running.
        if (!project.isDisposed) {
            invokeLater {
                if (!project.isDisposed) refresh()
            }
        }
    }

    fun refresh() {
        val commands = commandsSettings.getAll()
        if (commands.isEmpty()) {
            // The indexing placeholder appears only while the project is dumb and no suggestions
            // have ever been loaded. Otherwise the empty card is shown, possibly with suggestions
            // that are out of date.
            val indexing = DumbService.isDumb(project) && !suggestionsLoaded
            cards.show(this, if (indexing) CARD_INDEXING else CARD_EMPTY)
        } else {
            listPanel.rebuildModel(commands)
            cards.show(this, CARD_SPLIT)
        }
        // The first lambda computes the suggestions, and the second receives its result to update
        // the UI. This step runs on every refresh, even when commands already exist.
        runSmartAndThenUi(
            project,
            { ProcessQuickAddSuggestions.suggestions(settings) },
        ) { suggestions ->
            cachedSuggestions = suggestions
            suggestionsLoaded = true
            // The settings are read again because commands may have been added after the
            // suggestion task started. In that case the split view stays visible and only the
            // cache is updated.
            if (commandsSettings.getAll().isEmpty()) {
                emptyPanel.setSuggestions(suggestions, ProcessQuickAddSuggestions.presets(suggestions))
                cards.show(this, CARD_EMPTY)
            }
        }
    }

    /**
     * Every state change redraws the list statuses. The detail panel is touched only when it shows
     * the command with this id.
     */
    override fun onStateChanged(id: String) {
        listPanel.refreshStatuses()
        if (detailPanel.currentId() == id) detailPanel.onStatusChanged(id)
    }

    override fun onStatsChanged(id: String) {
        listPanel.refreshStatuses()
        if (detailPanel.currentId() == id) detailPanel.refreshHeader(id)
    }

    /**
     * Removes this panel from ProcessService's listeners so the service no longer calls back into
     * it.
     */
    override fun dispose() {
        processService.removeListener(this)
    }

    private fun openAddCommand(initial: ProcessCommand) {
        showCommandDialog(initial) { commandsSettings.add(it) }
    }

    /**
     * Fetches the root keys under queue.connections before the dialog opens, so the dialog can
     * offer them as choices.
     */
    private fun openAddQueueWorker() {
        openDialog({ settings.config.getAllConfigRootKeys("queue.connections").toList() }) { connections ->
            val dialog = AddQueueWorkerDialog(project, connections)
            if (dialog.showAndGet()) saveAndSelect(dialog.result) { commandsSettings.add(it) }
        }
    }

    private fun notYetAddedSuggestions(): List<ProcessCommand> =
        ProcessQuickAddSuggestions.notYetAdded(cachedSuggestions, commandsSettings.getAll())

    private fun editCommand(command: ProcessCommand) {
        showCommandDialog(command) { commandsSettings.update(it) }
    }

    private fun addCommand(command: ProcessCommand) {
        saveAndSelect(command) { commandsSettings.add(it) }
    }

    /**
     * Adds every command before one refresh(), then selects the last one. refresh() must come
     * first so that row exists in the rebuilt list model.
     */
    private fun addCommands(commands: List<ProcessCommand>) {
        if (commands.isEmpty()) return
        commands.forEach { commandsSettings.add(it) }
        refresh()
        listPanel.selectCommandRow(commands.last().id)
    }

    /**
     * The prompt warns when the command is running. On confirmation, the process is destroyed
     * before the command is removed from settings.
     */
    private fun removeCommand(command: ProcessCommand) {
        val message = if (processService.isRunning(command.id))
            "\"${command.displayLabel()}\" is running. Stop and remove it?"
        else
            "Remove \"${command.displayLabel()}\"?"
        if (!MessageUtil.showYesNoDialog("Remove Command", message, project,
                "Remove")) return
        processService.destroyProcess(command.id)
        commandsSettings.removeById(command.id)
        refresh()
    }

    private fun moveCommand(command: ProcessCommand, up: Boolean) {
        commandsSettings.move(command.id, up)
        refresh()
    }

    /**
     * Artisan command names are loaded, sorted, only when the command type has artisanPrefix.
     * Other types get an empty list.
     */
    private fun showCommandDialog(initial: ProcessCommand, save: (ProcessCommand) -> Unit) {
        openDialog({
            if (initial.type.artisanPrefix) ConsoleCommands.getCommands(settings).map { it.name }.sorted()
            else emptyList()
        }) { artisanNames ->
            val dialog = AddProcessCommandDialog(project, initial, artisanNames)
            if (dialog.showAndGet()) saveAndSelect(dialog.result, save)
        }
    }

    /**
     * If a dialog is already being prepared, this call returns without doing anything. Ordinary
     * prefetch failures are wrapped in a Result and rethrown by getOrThrow in the UI callback.
     * Cancellation exceptions are rethrown at once instead of being wrapped. The finally block
     * clears the flag whether showDialog succeeds or throws.
     */
    private fun <T> openDialog(prefetch: () -> T, showDialog: (T) -> Unit) {
        if (commandDialogOpening) return
        commandDialogOpening = true
        runSmartAndThenUi(
            project,
            {
                try {
                    Result.success(prefetch())
                } catch (e: ProcessCanceledException) {
                    throw e
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            },
        ) { result ->
            try {
                showDialog(result.getOrThrow())
            } finally {
                commandDialogOpening = false
            }
        }
    }

    /**
     * Saves first, then refreshes so the row exists, then selects it. The detail panel is
     * refreshed with the saved command only if it was already showing that id, which lets an
     * edited command appear with its new values.
     */
    private fun saveAndSelect(command: ProcessCommand, save: (ProcessCommand) -> Unit) {
        save(command)
        refresh()
        listPanel.selectCommandRow(command.id)
        if (detailPanel.currentId() == command.id) detailPanel.selectCurrentCommand(command)
    }

    /**
     * Card names are the keys passed to add() and cards.show(), so each pair must match exactly.
     */
    companion object {
        private const val CARD_EMPTY = "empty"
        private const val CARD_SPLIT = "split"
        private const val CARD_INDEXING = "indexing"
    }
}
