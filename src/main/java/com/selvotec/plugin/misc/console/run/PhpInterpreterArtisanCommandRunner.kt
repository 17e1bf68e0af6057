/*
 * Default Artisan runner, which runs commands through the project's PHP interpreter and shows
 * their output in a Run tool window tab. It resolves the environment, builds a handler with the
 * debugger requested, attaches a console, shows the content, and only then starts the process.
 */
package com.selvotec.plugin.misc.console.run

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.editors.ContainerEditor

class PhpInterpreterArtisanCommandRunner : ArtisanCommandRunner {
    override val id: String get() = "php-interpreter"
    override val displayName: String get() = "With PHP Interpreter"

    override fun run(project: Project, commands: List<String>, displayName: String) {
        val processEnvironment = ArtisanProcessEnvironment.resolve(project) ?: return
        // A debugger is always requested here; a null from resolve or from building ends the run,
        // since those steps have already notified or asked the user.
        val processHandler = processEnvironment.buildProcessHandler(commands, true) ?: return
        val console = TextConsoleBuilderFactory.getInstance().createBuilder(project).console
        console.attachToProcess(processHandler)

        val contentDescriptor = RunContentDescriptor(console, processHandler, console.component, displayName)
        val executor = DefaultRunExecutor.getRunExecutorInstance()
        RunContentManager.getInstance(project).showRunContent(executor, contentDescriptor)
        // The process is started last so the attached console receives its output from the start.
        processHandler.startNotify()
    }

    override fun getEditors(project: Project): List<ContainerEditor> {
        // This runner adds no editors of its own to the settings.
        return listOf()
    }
}
