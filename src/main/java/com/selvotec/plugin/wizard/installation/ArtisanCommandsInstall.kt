/*
 * Runs the configured artisan commands for a new project inside a cancellable modal progress task.
 * An empty command list succeeds at once and a missing composer execution fails the step.
 * Otherwise the step returns the result that WizardArtisanCommandRunner assigns from inside the
 * task.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.runners.WizardArtisanCommandRunner

class ArtisanCommandsInstall : InstallationStep {
    override fun install(
            context: InstallationContext,
            settings: LaravelProjectGeneratorSettings,
            log: InstallationLog
    ): InstallationStepResult {
        if (settings.listArtisanCommands().isEmpty()) {
            return InstallationStepResult.success("No artisan commands to run")
        }

        val composerExecution = settings.composerExecution ?: return InstallationStepResult.fail("Composer execution wasn't configured!")

        // This default is returned unchanged if the task body never reaches the assignment below.
        var installationStepResult = InstallationStepResult.success("No artisan commands were run")

        ProgressManager.getInstance().run(object : Task.Modal(
                context.project,
                "Running Artisan Commands",
                true
        ) {
            override fun run(indicator: ProgressIndicator) {
                val runner = WizardArtisanCommandRunner(
                        context.project,
                        composerExecution,
                        context.baseDir.path,
                )

                installationStepResult = runner.runCommands(settings.listArtisanCommands(), indicator, log)
            }
        })

        return installationStepResult
    }
}
