/*
 * Runs artisan commands one after another through composer exec in a fixed working directory,
 * updating the indicator's fraction and text and logging each step. It stops at the first failed
 * command or when the user cancels, and returns the result of the last step taken, or a success
 * when the list is empty.
 */
package com.selvotec.plugin.wizard.runners

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.php.composer.actions.ComposerCommandRunner
import com.jetbrains.php.composer.execution.ComposerExecution
import com.selvotec.plugin.wizard.installation.InstallationLog
import com.selvotec.plugin.wizard.installation.InstallationStepResult

class WizardArtisanCommandRunner(private val project: Project,
                                 private val composerExecution: ComposerExecution,
                                 private val workingDir: String) {

    fun runCommands(commands: List<String>, indicator: ProgressIndicator, log: InstallationLog): InstallationStepResult {

        /* no commands given  */
        if (commands.isEmpty()) {
            return InstallationStepResult.success("No artisan commands to run")
        }

        indicator.isIndeterminate = false
        indicator.fraction = 0.0
        // Each command advances the fraction by an equal share; with 4 commands, for example, the
        // steps are 0.25, 0.5, 0.75 and 1.0.
        val fractionStep = 1.0 / commands.size

        var installationResult: InstallationStepResult = InstallationStepResult.success("No artisan commands were run")
        val runner = ComposerCommandRunner(composerExecution, project, workingDir, indicator)
        for ((index, command) in commands.withIndex()) {

            /* update progress */
            indicator.fraction = (index + 1) * fractionStep
            indicator.text = "Running artisan $command"
            log.log("Running artisan $command (${index + 1} / ${commands.size})\n")

            /* early exit on cancelation */
            if (indicator.isCanceled) {
                // Cancellation is checked before each command runs but after its progress is
                // shown, so a cancel stops the sequence before the next command starts.
                installationResult = InstallationStepResult.fail("Installation cancelled by user")
                break
            }

            /* run the command */
            val composerCommand = listOf("exec", "--", "php", "artisan") + ParametersListUtil.parse(command)
            val result = runner.runCommand(composerCommand, processListener(indicator, log))

            /* process the result */
            installationResult = if (result.isSuccess) {
                InstallationStepResult.success("Command artisan $command finished")
            } else {
                InstallationStepResult.fail("Failed to run artisan $command", result.exitCode, result.myException as Exception?)
            }

            /* stop on first failed command */
            if (!installationResult.wasSuccess) {
                break
            }
        }

        /* produce final result */
        return installationResult
    }

}
