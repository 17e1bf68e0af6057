package com.selvotec.plugin.integrations.terminal

import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.ide.util.RunOnceUtil
import com.intellij.openapi.ui.MessageUtil
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.terminal.JBTerminalWidget
import com.selvotec.plugin.common.threading.runInBackgroundThenUi
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.terminal.ui.RunConsoleSettingsDialog
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

class TerminalManager private constructor(private val settings: LaravelIdeaSettings, private val name: String) {
    fun run(commands: List<String>) {
        // In an untrusted project the user must confirm first. Answering no aborts before anything
        // runs.
        if (!TrustedProjects.isProjectTrusted(settings.project)) {
            val result = MessageUtil.showYesNoDialog("The Project Is Not Trusted", "Are you sure you want to run the command from an untrusted project in the terminal?", settings.project)
            if (!result) {
                return
            }
        }

        val rootPath = settings.getProjectPath()
        if (rootPath == null) {
            showNotificationError(settings.project, "Run Command Failed", "No project root path found")
            return
        }


        var dialogResult = true

        // The settings dialog appears at most once per project, and only while the prefix is plain
        // "php artisan". Otherwise dialogResult stays true and the run goes ahead.
        if (Terminal.getArtisanPrefix(settings.project) == "php artisan") {
            RunOnceUtil.runOnceForProject(settings.project, "selvotec.run_console_parameters_ask") {
                dialogResult = RunConsoleSettingsDialog(settings).showAndSave()
            }
        }

        if (!dialogResult) {
            return
        }

        val toolWindow = ToolWindowManager.getInstance(settings.project).getToolWindow("Terminal")
        if (toolWindow?.isVisible == false) {
            toolWindow.show()
        }

        // The prefix is read again here because the dialog may have saved a different one.
        val prefix = Terminal.getArtisanPrefix(settings.project)
        // For example, ["make:model", "User Post"] becomes: php artisan make:model "User Post".
        val commandLineString = "$prefix ${commands.joinToString(" ") { escapeConsoleParameter(it) }}"

        val manager = TerminalToolWindowManager.getInstance(settings.project)

        // An existing terminal is reused only if its title starts with this manager's name,
        // nothing is typed in it, and it is idle. Otherwise a new shell widget is created.
        runInBackgroundThenUi(settings, {
            manager.terminalWidgets
                .mapNotNull { JBTerminalWidget.asJediTermWidget(it) as? ShellTerminalWidget }
                .firstOrNull { widget ->
                    widget.terminalTitle.buildTitle().startsWith(name)
                        && widget.typedShellCommand.isEmpty()
                        && !widget.isBusy()
                }

          } , { widget ->
            widget?.run {
                // Selects the tab whose title matches the reused widget so its output is visible.
                manager.toolWindow.contentManager.contents.firstOrNull { it.displayName == widget.terminalTitle.buildTitle() }
                    ?.let { manager.toolWindow.contentManager.setSelectedContent(it) }
                requestFocus()
                executeCommand(commandLineString)

                terminalPanel.scrollToShowAllOutput()
            } ?: manager.createShellWidget(rootPath, name, true, true).run {
                sendCommandToExecute(commandLineString)
            }
         }
        )

    }

    /**
     * If the running-command check throws IllegalStateException, the widget counts as busy, so a
     * new terminal is opened instead.
     */
    private fun ShellTerminalWidget.isBusy(): Boolean = try {
        hasRunningCommands()
    } catch (e: IllegalStateException) {
        true
    }

    companion object {
        fun escapeConsoleParameter(s: String): String {
            val trimmedArgument = s.trim()
            // Arguments made only of letters, digits, _, -, : and = pass through trimmed and
            // unquoted.
            if ("[A-Za-z0-9_\\-:=]*".toRegex().matchEntire(trimmedArgument) != null) {
                return trimmedArgument
            } else {
                // Backslashes are escaped first so the escapes added afterwards are not doubled. $
                // and backtick are escaped to stop shell expansion inside the double quotes. For
                // example, a"b becomes "a\"b".
                return "\"${trimmedArgument.replace("\\", "\\\\").replace("\"", "\\\"").replace("\$", "\\\$").replace("`", "\\`")}\""
            }
        }

        fun createForCommand(settings: LaravelIdeaSettings): TerminalManager {
            return TerminalManager(settings, "Laravel Command")
        }
    }
}
