/*
 * Optionally turns the new project's base directory into a Git repository. It succeeds without
 * work when initGit is off and fails only if no GitRepositoryInitializer is available; otherwise
 * it schedules the init in the background and reports success without waiting for it.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.GitRepositoryInitializer
import com.selvotec.plugin.common.threading.runInBackground
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class InitializeGitStep : InstallationStep {

    override fun install(
        context: InstallationContext,
        settings: LaravelProjectGeneratorSettings,
        log: InstallationLog
    ): InstallationStepResult {

        if (!settings.initGit) {
            return InstallationStepResult.success("Skipped git initialisation")
        }

        val initializer = GitRepositoryInitializer.getInstance()
            ?: return InstallationStepResult.fail("Unable to start GitRepositoryInitializer")

        runInBackground(context.project, "Initializing Git") {
            initializer.initRepository(context.project, context.baseDir, true)
        }

        return InstallationStepResult.success("Git init completed")
    }
}
