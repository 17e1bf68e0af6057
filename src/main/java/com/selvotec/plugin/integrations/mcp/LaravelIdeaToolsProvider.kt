/*
 * Gives the MCP server its tools, rereading the settings on each call and expanding every enabled
 * tool set into individual tools.
 */
package com.selvotec.plugin.integrations.mcp

import com.intellij.mcpserver.McpTool
import com.intellij.mcpserver.McpToolsProvider
import com.intellij.mcpserver.impl.util.asTools

class LaravelIdeaToolsProvider : McpToolsProvider {
    override fun getTools(): List<McpTool> {
        val mcpSettings = LaravelIdeaMcpSettings.instance
        val enabledTools = mcpSettings.getAllEnabledTools()
        return enabledTools.flatMap { it.asTools() }
    }
}
