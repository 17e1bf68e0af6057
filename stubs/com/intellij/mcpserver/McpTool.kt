// Stand-in for the host (MCP server plug-in): only what the plug-in uses.
package com.intellij.mcpserver

/** A tool the MCP server offers to its clients. */
interface McpTool
