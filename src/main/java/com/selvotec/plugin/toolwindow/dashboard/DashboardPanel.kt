/*
 * Builds a dashboard panel with a toolbar of quick actions above two side-by-side information
 * sections. The actions start the artisan dev server through the process service, run artisan
 * commands through the project's default runner, or open command generation and route search.
 * Refreshing first waits for the settings config to be initialized, retrying each second. It then
 * waits for indexing to finish before rebuilding both sections. Construction and the issues
 * section's callback both queue the refresh on the UI thread instead of running it inline.
 */
package com.selvotec.plugin.toolwindow.dashboard

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.selvotec.plugin.common.threading.runAfter
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.terminal.actions.RunArtisanCommandGeneration
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.routing.search.RouteSearchAction
import com.selvotec.plugin.toolwindow.dashboard.sections.IssuesSection
import com.selvotec.plugin.toolwindow.dashboard.sections.MainInfoSection
import com.selvotec.plugin.toolwindow.processes.model.CommandType
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import com.selvotec.plugin.toolwindow.processes.runner.ProcessService
import com.selvotec.plugin.toolwindow.processes.settings.ProcessCommandsSettings
import com.selvotec.plugin.toolwindow.processes.ui.ProcessesPanel
import com.lorlalin.plugin_pack.ui.createHorizontalPanel

import java.awt.BorderLayout
import java.awt.Component

import javax.swing.Icon
import javax.swing.JPanel

import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Suppress("UnstableApiUsage")
class DashboardPanel(
  private val settings: LaravelIdeaSettings,
) : JPanel(BorderLayout()) {
  private val mainSection = MainInfoSection(settings)
  /**
   * The callback handed to IssuesSection only queues a refresh, so the section never triggers a
   * rebuild inside its own call.
   */
  private val issuesSection = IssuesSection(settings) {
    refreshLater()
  }

  init {
    val actionGroup = DefaultActionGroup().apply {
      add(createAction("Refresh data", "Refresh dashboard data", AllIcons.Actions.Refresh) {
        refresh()
      })
      add(createAction("Start Server", "Starts development server via artisan serve", AllIcons.Actions.RunAll) {
        val commands = settings.project.service<ProcessCommandsSettings>()
        // Reuses a stored artisan "serve" command when one exists. Otherwise it creates one and
        // adds it to the saved commands, so later clicks find that entry again.
        val serve = commands.getAll().firstOrNull { it.command == "serve" && it.type == CommandType.ARTISAN }
          ?: ProcessCommand(label = "Dev server", command = "serve").also(commands::add)
        settings.project.service<ProcessService>().startProcess(serve)
        val toolWindowManager = ToolWindowManager.getInstance(settings.project)
        // If the "Laravel" tool window is missing, the server has already been started and only
        // the tab switch is skipped.
        val laravelToolWindow = toolWindowManager.getToolWindow("Laravel") ?: return@createAction

        val processesContent = laravelToolWindow.contentManager.findContent("Processes")
        // Selects the Processes tab and refreshes its panel so the newly started process appears
        // there.
        processesContent?.let(laravelToolWindow.contentManager::setSelectedContent)
        (processesContent?.component as? ProcessesPanel)?.refresh()
      })
      add(createAction("Migrate database", "Runs all migrations", AllIcons.Debugger.Db_db_object) {
        runArtisanCommand(settings.project, "migrate", "Migrate database")
      })
      add(createAction("Run Artisan Command", "Run an Artisan command", AllIcons.Actions.RunAnything) {
        RunArtisanCommandGeneration().run(settings, null)
      })
      add(createAction("Route Search", "Search for routes", AllIcons.Actions.Search) {
        RouteSearchAction().run(settings, null)
      })
      add(createAction("Clear Caches", "Clear config, routes, views, and other caches", AllIcons.Actions.ClearCash) {
        runArtisanCommand(settings.project, "optimize:clear", "Clear caches")
      })
    }
    val toolbar = ActionManager.getInstance().createActionToolbar("toolbar", actionGroup, true)
    // Gives the toolbar a target component so its actions get their data context from this panel.
    toolbar.targetComponent = this@DashboardPanel
    add(toolbar.component, BorderLayout.NORTH)

    add(createHorizontalPanel(mainSection, issuesSection).apply {
      // Top alignment keeps sections of different heights lined up at the top edge instead of
      // centered against each other.
      mainSection.alignmentY = Component.TOP_ALIGNMENT
      issuesSection.alignmentY = Component.TOP_ALIGNMENT
    }, BorderLayout.CENTER)

    // The first refresh is queued, so it runs only after construction has finished.
    refreshLater()
  }

  fun refresh() {
    // Retries with no limit: while the config stays uninitialized, another attempt is scheduled
    // every second.
    if (!settings.config.isInitialized) {
      // Config is not loaded yet, retry shortly
      runAfter(settings, 1.toDuration(DurationUnit.SECONDS)) { refresh() }
      return
    }
    // Runs at once when the project is not indexing; otherwise the rebuild waits until indexing
    // ends.
    DumbService.getInstance(settings.project).runWhenSmart {
      mainSection.rebuild()
      issuesSection.rebuild()
    }
  }

  private fun refreshLater() = invokeLater {
    refresh()
  }

  private fun createAction(text: String, description: String, icon: Icon, action: () -> Unit) = object : AnAction(text, description, icon) {
    override fun update(e: AnActionEvent) {
      // Makes the toolbar show each action's text next to its icon.
      e.presentation.putClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR, true)
    }

    override fun actionPerformed(e: AnActionEvent) {
      action()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      // The update method only sets a presentation property, so it can run on a background thread.
      return ActionUpdateThread.BGT
    }
  }

  companion object {
    /**
     * Wraps the single command in a one-element list and delegates to the list overload.
     */
    fun runArtisanCommand(project: Project, command: String, name: String) = runArtisanCommand(project, listOf(command), name)
    fun runArtisanCommand(project: Project, command: List<String>, name: String) {
      val commandRunner = ArtisanCommandRunner.getDefaultRunner(project)
      commandRunner.run(project, command, name)
    }
  }
}
