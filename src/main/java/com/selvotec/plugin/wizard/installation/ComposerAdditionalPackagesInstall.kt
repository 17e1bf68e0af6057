/*
 * Requires the extra composer packages chosen in the wizard through ComposerPackageRequireRunner
 * inside a cancellable modal progress task. An empty package list returns the default success and
 * a missing composer execution fails the step. After a successful install, a background task
 * refreshes the base directory and the composer vendor directory.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.vfs.VirtualFileUtil
import com.jetbrains.php.composer.ComposerUtils
import com.selvotec.plugin.common.threading.runInBackground
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.selvotec.plugin.wizard.runners.ComposerPackageRequireRunner

class ComposerAdditionalPackagesInstall: InstallationStep {
    override fun install(
        context: InstallationContext,
        settings: LaravelProjectGeneratorSettings,
        log: InstallationLog
    ): InstallationStepResult {
        var installationResult = InstallationStepResult.success("No composer packages were added")

        if (settings.listComposerPackages().isEmpty()) {
            return installationResult
        }

        val composerExecution = settings.composerExecution ?: return InstallationStepResult.fail("Unable to find composer execution")

        ProgressManager.getInstance().run(object: Task.Modal(context.project, "Installing Composer Packages", true) {
            override fun run(indicator: ProgressIndicator) {
                val commandsCount = settings.listComposerPackages().size
                // Switches the indicator to determinate mode before the runner receives it.
                indicator.isIndeterminate = false

                val runner = ComposerPackageRequireRunner(context.project, composerExecution, log)
                indicator.text = "Installing composer packages($commandsCount)..."
                installationResult = runner.install(settings.listComposerPackages(), context.baseDir, indicator)

                // Only a successful install triggers the refresh; a failure is returned as is,
                // without touching the file system.
                if (installationResult.wasSuccess) {
                    runInBackground(context.project, "Refreshing vendor directory") {
                        // A synchronous, recursive refresh, so files written by composer are
                        // visible before composer.json is looked up. Without a composer.json the
                        // vendor refresh is skipped.
                        context.baseDir.refresh(false, true)

                        VirtualFileUtil.findFile(context.baseDir, "composer.json")?.let {
                            ComposerUtils.refreshVendorDir(it)
                        }
                    }
                }
            }
        })

        return installationResult
    }
}
