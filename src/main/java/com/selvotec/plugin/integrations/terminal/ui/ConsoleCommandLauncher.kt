/*
 * Runs a console command, either right away with the default runner or after the user edits its
 * command line in a dialog. It is a suspend function object that takes the dialog's Dto.
 */
package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.misc.console.models.ConsoleCommand
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner

internal class ConsoleCommandLauncher(
    private val project: Project,
    private val command: ConsoleCommand
) : suspend (RunConsoleCommandDialog.Dto) -> Unit {

    override suspend fun invoke(dto: RunConsoleCommandDialog.Dto) {
        if (!RunConsoleCommandDialog.showShowDialog(project, dto)) {
            // No dialog needed: run the command right away with the default runner
            ArtisanCommandRunner
                .getDefaultRunner(project)
                .run(project, listOf(command.name), "Run ${command.name}")
            return
        }

        // If the dialog returns null the call ends without running anything. Otherwise the dialog
        // supplies both the command line and the runner to use.
        val (commandLine, runner) = RunConsoleCommandDialog(project, dto)
            .showAndGetCommandLine()
            ?: return

        runner.run(project, commandLine, "Run ${command.name}")
    }
}
