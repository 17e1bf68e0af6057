// Stand-in for the host (MCP server plug-in): only what the plug-in uses.
package com.intellij.mcpserver

/** Ends the current tool call with [message] as the error the client sees. */
fun mcpFail(message: String): Nothing = throw IllegalStateException(message)
