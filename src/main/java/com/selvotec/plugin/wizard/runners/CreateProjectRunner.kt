/*
 * Builds a command with ComposerUtils.getCreateProjectCommand for the chosen package and version,
 * appends user-supplied options, runs it with baseDir as the working directory, and reports the
 * outcome as an InstallationStepResult. Output goes through processListener to the indicator and
 * the log.
 */
package com.selvotec.plugin.wizard.runners

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.php.composer.ComposerUtils
import com.jetbrains.php.composer.actions.ComposerCommandRunner
import com.jetbrains.php.composer.addDependency.ComposerPackage
import com.jetbrains.php.composer.execution.ComposerExecution
import com.selvotec.plugin.wizard.installation.InstallationLog
import com.selvotec.plugin.wizard.installation.InstallationStepResult
import java.io.File

class CreateProjectRunner(private val project: Project,
                          private val composerExecution: ComposerExecution,
                          private val log: InstallationLog) {

    fun install(composerPackage: ComposerPackage,
                version: String?,
                installOptions: String,
                baseDir: VirtualFile,
                tempFile: File,
                indicator: ProgressIndicator) : InstallationStepResult {
        // The target is given as tempFile's path relative to baseDir, because the command runs
        // inside baseDir; for example, baseDir /a and tempFile /a/tmp/x give tmp/x.
        val command: List<String> = ComposerUtils.getCreateProjectCommand(composerPackage,
                version,
                FileUtil.getRelativePath(File(baseDir.path), tempFile))
                .plus(ParametersListUtil.parse(installOptions))

        indicator.text2 = "Installing..."
        val result = ComposerCommandRunner(composerExecution, project, baseDir.path, indicator)
                .runCommand(command, processListener(indicator, log))

        return when {
            // Any non-success result is reported as a failure carrying the exit code and
            // exception.
            result.isSuccess -> InstallationStepResult.success("Laravel Core successfully installed")
            else -> InstallationStepResult.fail("Unable to install Laravel Core", result.exitCode, result.myException as Exception?)
        }
    }
}
