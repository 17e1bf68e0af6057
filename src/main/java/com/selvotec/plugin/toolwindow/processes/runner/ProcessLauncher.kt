package com.selvotec.plugin.toolwindow.processes.runner

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.selvotec.plugin.toolwindow.processes.model.CommandType

/**
 * Builds an IntelliJ [ProcessHandler] for a given process type and command
 * string. The launcher is picked from the command's type.
 */
interface ProcessLauncher
{
	/**
	 * Returns a process handler ready to be attached to a console view, or
	 * null if the command could not be launched (e.g. no resolvable
	 * environment, empty tokens).
	 */
	fun buildHandler(project: Project, command: String): ProcessHandler?

	companion object
	{
		// Types with artisanPrefix run through the project's artisan environment. Every other type
		// falls back to ShellProcessLauncher.
		fun forType(type: CommandType): ProcessLauncher =
			if(type.artisanPrefix) ArtisanProcessLauncher else ShellProcessLauncher
	}
}
