// Stand-in for the host (MCP server plug-in): only what the plug-in uses.
package com.intellij.mcpserver

import com.intellij.openapi.project.Project
import kotlin.coroutines.CoroutineContext

/** The project of the running MCP tool call; the host fails the call when the client names none (the stand-in never runs calls). */
val CoroutineContext.project: Project
    get() = mcpFail("No project is open")
