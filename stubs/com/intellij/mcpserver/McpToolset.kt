// Stand-in for the host (MCP server plug-in): only what the plug-in uses.
package com.intellij.mcpserver

/** A class whose functions annotated with [com.intellij.mcpserver.annotations.McpTool] are offered as MCP tools. */
interface McpToolset
