// Stand-in for the host (MCP server plug-in): only what the plug-in uses.
package com.intellij.mcpserver

interface McpToolsProvider {
    fun getTools(): List<McpTool>
}
