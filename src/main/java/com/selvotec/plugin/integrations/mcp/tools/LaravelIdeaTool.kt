package com.selvotec.plugin.integrations.mcp.tools

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.project
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.mcp.LaravelIdeaMcpSettings
import kotlinx.coroutines.currentCoroutineContext

/** A Laravel Idea MCP tool set: its name and description for the settings, and the settings editors of its own. */
interface LaravelIdeaTool : McpToolset {
    val toolName: String
    val description: String
    val editors: List<ContainerEditor>
        get() = emptyList()

    /** Fails the call when the tool is disabled; else the Laravel Idea settings of the call's project. */
    suspend fun getSettings(): LaravelIdeaSettings {
        LaravelIdeaMcpSettings.instance.checkToolEnabled(toolName)
        return LaravelIdeaSettings.getInstance(currentCoroutineContext().project)
    }
}
