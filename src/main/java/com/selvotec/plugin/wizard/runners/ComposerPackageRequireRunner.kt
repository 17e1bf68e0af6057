/*
 * Installs composer packages into a directory by running composer require and maps the outcome to
 * an InstallationStepResult, with output streamed through processListener to the indicator and the
 * installation log.
 */
package com.selvotec.plugin.wizard.runners

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.composer.actions.ComposerCommandRunner
import com.jetbrains.php.composer.execution.ComposerExecution
import com.selvotec.plugin.wizard.installation.InstallationLog
import com.selvotec.plugin.wizard.installation.InstallationStepResult

class ComposerPackageRequireRunner(private val project: Project,
                                   private val composerExecution: ComposerExecution,
                                   private val log: InstallationLog) {

    fun install(composerPackages: List<String>,
                baseDir: VirtualFile,
                indicator: ProgressIndicator): InstallationStepResult {

        // For packages [a/b, c/d] this builds require a/b c/d --no-progress --no-interaction, so
        // composer neither draws progress bars nor waits for input.
        val command = listOf<String>()
                .plus("require")
                .plus(composerPackages)
                .plus("--no-progress")
                .plus("--no-interaction")

        log.log("Installing composer packages...")
        // A fresh listener is created for each call, so its text buffer and spinner start empty.
        val result = ComposerCommandRunner(composerExecution, project, baseDir.path, indicator).runCommand(command, processListener(indicator, log))

        return when {
            // On failure the exit code and any captured exception are passed on for the caller to
            // report.
            result.isSuccess -> InstallationStepResult.success("Composer packages successfully installed")
            else -> InstallationStepResult.fail("Failed to install composer packages $composerPackages", result.exitCode, result.myException as Exception?)
        }
    }
}
