// Stand-in for the host (MCP server plug-in): only what the plug-in uses.
package com.intellij.mcpserver.impl.util

import com.intellij.mcpserver.McpTool
import com.intellij.mcpserver.McpToolset

/** The host builds one tool per annotated function; the stand-in has no MCP server to serve them. */
fun McpToolset.asTools(): List<McpTool> = emptyList()
