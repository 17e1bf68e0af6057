// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package org.jetbrains.plugins.terminal.block.completion.spec

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.terminal.completion.spec.ShellRuntimeContext

val PROJECT_KEY: Key<Project> = Key.create("Project")

val ShellRuntimeContext.project: Project
    get() = getUserData(PROJECT_KEY) ?: error("No project data in $this")
