package com.selvotec.plugin.toolwindow.processes.runner

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.selvotec.plugin.misc.console.run.ArtisanProcessEnvironment

/**
 * Launches artisan commands through the project's resolved
 * [ArtisanProcessEnvironment]. Tokenises the user-supplied command string
 * using [ParametersListUtil] (handles quoted arguments).
 */
object ArtisanProcessLauncher: ProcessLauncher
{
	override fun buildHandler(project: Project, command: String): ProcessHandler?
	{
		val tokens = ParametersListUtil.parse(command)
		// A blank command parses to no tokens. Return null before resolving the environment, so
		// nothing is launched.
		if(tokens.isEmpty()) return null
		// Null when the project has no resolvable artisan environment.
		val environment = ArtisanProcessEnvironment.resolve(project) ?: return null
		return environment.buildProcessHandler(tokens, false, true)
	}
}
