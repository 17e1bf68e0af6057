/*
 * Runs create-project for the Laravel core package through CreateProjectRunner as a modal,
 * cancellable progress task, aimed at the temporary directory ComposerCreateProject chose. The
 * runner's result is stored in the shared Ref so the caller can read it once the task returns.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.php.composer.addDependency.ComposerPackage
import com.jetbrains.php.composer.execution.ComposerExecution
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.runners.CreateProjectRunner
import java.io.File
import kotlin.jvm.internal.Ref

class InstallLaravelCoreTask(
    project: Project,
    title: String,
    cancellable: Boolean,
    private val context: InstallationContext,
    private val composerExecution: ComposerExecution,
    private val log: InstallationLog,
    private val installationStepResult: Ref.ObjectRef<InstallationStepResult>,
    private val settings: LaravelProjectGeneratorSettings,
    private val tempFile: File
) :

    Task.Modal(project, title, cancellable) {

    override fun run(indicator: ProgressIndicator) {
        indicator.text = "Installing Laravel core"
        indicator.isIndeterminate = true

        val runner = CreateProjectRunner(context.project, composerExecution, log)

        // Package name and install options come from the settings, and no version is passed.
        installationStepResult.element =
            runner.install(
                composerPackage = ComposerPackage(settings.getCorePackageName()),
                version = null,
                installOptions = settings.getCorePackageArguments(),
                baseDir = context.baseDir,
                tempFile = tempFile,
                indicator = indicator
            )

        // A cancel replaces whatever the runner returned, even a success, so the caller skips
        // copying files into the base dir.
        if (indicator.isCanceled) {
            installationStepResult.element = InstallationStepResult.fail("Installation cancelled by user")
        }
    }
}
