/*
 * Builds a process handler that runs a typed shell command locally in a pty, with the Laravel
 * project root as the working directory. It checks, in order, that the project is trusted, that
 * the PHP interpreter is not remote, that a Laravel root exists, and that the command parses to a
 * non-empty list whose first word resolves to an executable. The handler is returned only if every
 * check passes. Otherwise it returns null, and the failures shown here raise a warning
 * notification.
 */
package com.selvotec.plugin.toolwindow.processes.runner

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.php.config.PhpProjectConfigurationFacade
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.misc.console.run.LaravelRunEnvironment
import com.selvotec.plugin.misc.console.run.MostlySilentProcessHandler

/**
 * Runs arbitrary shell commands in a pty inside the Laravel project directory,
 * using a MostlySilentProcessHandler.
 */
object ShellProcessLauncher : ProcessLauncher {

    override fun buildHandler(project: Project, command: String): ProcessHandler? {
        if (!LaravelRunEnvironment.ensureTrusted(project)) {
            return null
        }
        val interpreter = PhpProjectConfigurationFacade.getInstance(project).interpreter
        // A null interpreter fails this check, so a project with no interpreter configured still
        // runs commands.
        if (interpreter?.isRemote == true) {
            showNotificationWarning(
                project,
                "Running failed",
                "Shell commands run locally and aren't supported with a remote PHP interpreter",
            )
            return null
        }

        val dir = LaravelRunEnvironment.laravelRootOrWarn(project) ?: return null
        // Splitting honours quotes, so `php artisan "a b"` becomes [php, artisan, a b].
        val parts = ParametersListUtil.parse(command)
        // A blank command parses to an empty list and returns null without any notification.
        if (parts.isEmpty()) {
            return null
        }
        val exe = parts.first()
        val resolvedExe = resolveExecutable(exe)
        if (resolvedExe == null) {
            showNotificationWarning(project, "Running failed", "'$exe' was not found on PATH")
            return null
        }

        return try {
            // Only the first word is replaced by its resolved path, and the remaining arguments
            // pass through unchanged.
            val cmd = GeneralCommandLine(listOf(resolvedExe) + parts.drop(1))
                .withWorkDirectory(dir)
                .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
            val handler = MostlySilentProcessHandler(project, PtyCommandLine(cmd))
            ProcessTerminatedListener.attach(handler, project, "")
            handler
        } catch (ex: ExecutionException) {
            // Errors from building the pty command line or starting the handler become a warning
            // instead of propagating.
            showNotificationWarning(project, "Running failed", ex.message ?: "Cannot start process")
            null
        }
    }

    private fun resolveExecutable(exe: String): String? {
        // A name containing either slash is treated as a path and used as given, with no PATH
        // lookup.
        if (exe.contains('/') || exe.contains('\\')) {
            return exe
        }
        // Returns null when no matching executable is found on PATH.
        return PathEnvironmentVariableUtil.findExecutableInPathOnAnyOS(exe)?.path
    }
}
