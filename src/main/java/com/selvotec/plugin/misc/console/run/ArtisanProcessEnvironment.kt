/*
 * Gathers what is needed to launch artisan through the project's PHP interpreter, and builds
 * process handlers for it. resolve must succeed first: it confirms trust, then requires a
 * configured interpreter and a Laravel root. When either is missing it notifies the user and
 * returns null. buildProcessHandler then turns artisan arguments into a PHP command line run from
 * that root. The handler it returns is not yet started, so callers attach their console and call
 * startNotify themselves.
 */
package com.selvotec.plugin.misc.console.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.PhpProjectConfigurable
import com.jetbrains.php.config.PhpProjectConfigurationFacade
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder
import com.jetbrains.php.config.interpreters.PhpInterpreter
import com.jetbrains.php.run.script.PhpScriptRunConfiguration
import com.jetbrains.php.run.script.PhpScriptRuntimeConfigurationProducer
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationWarning

/**
 * The constructor is private, so instances come only from resolve, which has checked each value
 * first.
 */
class ArtisanProcessEnvironment private constructor(
    private val project: Project,
    private val interpreter: PhpInterpreter,
    private val root: String,
    private val runConfiguration: PhpScriptRunConfiguration,
) {
    companion object {
        fun resolve(project: Project): ArtisanProcessEnvironment? {
            if (!LaravelRunEnvironment.ensureTrusted(project))
                return null

            val interpreter = PhpProjectConfigurationFacade.getInstance(project).interpreter

            if (interpreter == null) {
                showNotificationWarning(
                    project,
                    title = "Laravel Idea",
                    content = "No PHP Interpreter",
                    actions = listOf(
                        NotificationAction("Setup PHP Interpreter") {
                            ShowSettingsUtil.getInstance().showSettingsDialog(project, PhpProjectConfigurable::class.java)
                        }
                    )
                )
                return null
            }

            val root = LaravelRunEnvironment.laravelRootOrWarn(project) ?: return null

            // A fresh script run configuration supplies the command-line settings and, for
            // non-silent runs, creates the handler.
            val runConfiguration = PhpScriptRunConfiguration(
                project,
                PhpScriptRuntimeConfigurationProducer().configurationFactory,
                "Laravel Idea",
            )

            return ArtisanProcessEnvironment(project, interpreter, root, runConfiguration)
        }
    }

    fun buildProcessHandler(args: List<String>, attachDebugger: Boolean, mostlySilent: Boolean = false): ProcessHandler? {
        return try {
            // With attachDebugger, the builder is prepared for a debug session before build;
            // otherwise the plain builder is built.
            val settings = (if (attachDebugger)
                PhpCommandSettingsBuilder(project, interpreter).loadAndStartDebug()
            else
                PhpCommandSettingsBuilder(project, interpreter)).build()

            settings.workingDir = root
            settings.importCommandLineSettings((runConfiguration.settings as PhpScriptRunConfiguration.Settings).commandLineSettings, root)
            // For args ["migrate", "--force"], the interpreter receives artisan migrate --force,
            // found relative to the working directory set above.
            settings.addArguments(listOf("artisan") + args)
            // The silent handler is used only with a local interpreter; remote interpreters always
            // get their handler from the run configuration.
            val processHandler = if (mostlySilent && !interpreter.isRemote)
                MostlySilentProcessHandler(project, settings.createGeneralCommandLine(false))
            else
                runConfiguration.createProcessHandler(project, settings)
            ProcessTerminatedListener.attach(processHandler, project, "")
            processHandler
        } catch (ex: ExecutionException) {
            val message = ex.message ?: "PHP CLI Interpreter error"
            showNotificationWarning(project, "Running failed", message)
            null
        }
    }
}
