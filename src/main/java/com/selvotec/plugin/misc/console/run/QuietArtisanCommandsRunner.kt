/*
 * Runs a list of artisan command strings one after another in a single Run tool window console
 * that is shown without activating or selecting it. `run` drops blank entries, resolves the
 * environment, builds the first handler and creates the console and descriptor. `runFrom` then
 * chains the commands: each handler's termination listener builds the next handler, re-points the
 * descriptor and console at it, and recurses with the next index. A non-zero exit ends the chain
 * and is reported in the console and by a notification, unless the process was destroyed by a
 * stop.
 */
package com.selvotec.plugin.misc.console.run

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationError

class QuietArtisanCommandsRunner(private val project: Project) {

	fun run(commandStrings: List<String>) {
		// Trimming then filtering turns `[" migrate ", "", "  "]` into `["migrate"]`; an all-blank
		// list returns before any console is created.
		val commands = commandStrings.map { it.trim() }.filter { it.isNotEmpty() }
		if (commands.isEmpty()) return

		// A null environment or an unparsable first command ends the run silently, with no console
		// shown.
		val env = ArtisanProcessEnvironment.resolve(project) ?: return

		val firstHandler = buildHandler(env, commands.first()) ?: return

		val consoleView = TextConsoleBuilderFactory.getInstance()
			.createBuilder(project)
			.console
		consoleView.attachToProcess(firstHandler)

		val descriptor = RunContentDescriptor(
			consoleView,
			firstHandler,
			consoleView.component,
			"Post-Generation Artisan Commands",
		)
		// Both flags keep the new output tab from taking the tool window or the selection away
		// from the user.
		descriptor.isActivateToolWindowWhenAdded = false
		descriptor.isSelectContentWhenAdded = false

		RunContentManager.getInstance(project).showRunContent(
			DefaultRunExecutor.getRunExecutorInstance(),
			descriptor,
		)

		// Index 0 and `firstHandler` must match, since `runFrom` reads `commands[index]` as the
		// command that `handler` runs.
		runFrom(commands, consoleView, descriptor, env, 0, firstHandler)
	}

	@Suppress("SameParameterValue")
	private fun buildHandler(env: ArtisanProcessEnvironment, command: String): com.intellij.execution.process.ProcessHandler? {
		// `"migrate --force"` parses to `["migrate", "--force"]`; a string that yields no
		// arguments gives null, which stops the chain at that point.
		val args = ParametersListUtil.parse(command)
		if (args.isEmpty()) return null
		return env.buildProcessHandler(args, attachDebugger = false)
	}

	private fun runFrom(
		commands: List<String>,
		consoleView: ConsoleView,
		descriptor: RunContentDescriptor,
		env: ArtisanProcessEnvironment,
		index: Int,
		handler: com.intellij.execution.process.ProcessHandler,
	) {
		val command = commands[index]
		// The header is printed before `startNotify`, so it appears ahead of that command's
		// output.
		consoleView.print("\n> php artisan $command\n", ConsoleViewContentType.SYSTEM_OUTPUT)

		handler.addProcessListener(object : com.intellij.execution.process.ProcessListener {
			// Each handler gets its own flag. `willBeDestroyed` is true only when the process is
			// being destroyed rather than exiting by itself, which marks a user stop.
			private var userStopped = false

			override fun processWillTerminate(event: com.intellij.execution.process.ProcessEvent, willBeDestroyed: Boolean) {
				if (willBeDestroyed) userStopped = true
			}

			override fun processTerminated(event: com.intellij.execution.process.ProcessEvent) {
				// Stop on any non-zero exit (error or user Stop); only errors are reported.
				if (event.exitCode != 0) {
					if (!userStopped) {
						consoleView.print(
							"\nCommand failed: php artisan $command (exit code ${event.exitCode})\n",
							ConsoleViewContentType.ERROR_OUTPUT,
						)
						notifyFailure(command, event.exitCode, descriptor)
					}
					return
				}

				// After the last command there is nothing more to start.
				if (index + 1 >= commands.size) return

				// The next step is deferred to the application's UI thread rather than running
				// inside the termination callback. Updating `descriptor.processHandler` makes the
				// tab's controls act on the running command.
				ApplicationManager.getApplication().invokeLater {
					val next = buildHandler(env, commands[index + 1]) ?: return@invokeLater
					descriptor.processHandler = next
					consoleView.attachToProcess(next)
					runFrom(commands, consoleView, descriptor, env, index + 1, next)
				}
			}
		})

		// The listener is attached before the process starts, so its termination cannot be missed.
		handler.startNotify()
	}

	private fun notifyFailure(command: String, exitCode: Int, descriptor: RunContentDescriptor) {
		showNotificationError(
			project,
			"Artisan command failed",
			"`php artisan $command` exited with code $exitCode. See the Run tool window for details.",
			actions = listOf(
				NotificationAction("Show Output") {
					RunContentManager.getInstance(project).toFrontRunContent(
						DefaultRunExecutor.getRunExecutorInstance(),
						descriptor,
					)
				},
			),
		)
	}
}
