/*
 * Application-wide settings for the MCP integration, saved to an XML file. Tool calls use
 * checkToolEnabled to fail early, and the tools provider uses getAllEnabledTools to decide which
 * tool sets to expose. addEditors builds the settings UI, whose checkboxes write straight into
 * these fields. The persistent state is this object itself.
 */
package com.selvotec.plugin.integrations.mcp

import com.intellij.mcpserver.mcpFail
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.ui.JBUI
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.integrations.mcp.tools.BladeComponentsMcpToolSet
import com.selvotec.plugin.integrations.mcp.tools.EloquentMcpToolSet
import com.selvotec.plugin.integrations.mcp.tools.HelperCodeMcpToolSet
import com.selvotec.plugin.integrations.mcp.tools.LaravelIdeaTool
import com.selvotec.plugin.integrations.mcp.tools.RouteMcpToolSet
import com.selvotec.plugin.integrations.mcp.tools.ViewMcpToolSet
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.strings.addNewLineByLimit

@State(name = "LaravelIdea.Mcp", storages = [Storage("selvotec_global.xml")], category = SettingsCategory.PLUGINS)
class LaravelIdeaMcpSettings() : PersistentStateComponent<LaravelIdeaMcpSettings> {
    var enabled: Boolean = true
    /**
     * Holds tool names, not tool objects. A name listed here hides that tool set even while the
     * server as a whole is enabled.
     */
    var disabledTools: MutableSet<String> = mutableSetOf()

    var runHelperCodeBeforeEloquentMcpToolSet: Boolean = false

    companion object {
        /**
         * Looks up the application service on every access instead of caching it.
         */
        val instance: LaravelIdeaMcpSettings
            get() = ApplicationManager.getApplication().getService(LaravelIdeaMcpSettings::class.java)
    }

    /**
     * The server-wide switch is checked first, so its message wins when both the server and the
     * tool are off. mcpFail reports the failure to the MCP caller.
     */
    fun checkToolEnabled(toolName: String) {
        if (!enabled) mcpFail("Laravel Idea MCP Server is disabled.Enable it in Settings > Languages & Frameworks > Laravel Idea > Integrations > MCP")
        if (toolName in disabledTools) mcpFail("$toolName is disabled.Enable it in Settings > Languages & Frameworks > Laravel Idea > Integrations > MCP")
    }

    /**
     * Returns an empty list while the server is off. Otherwise every tool set whose toolName is in
     * disabledTools is left out.
     */
    fun getAllEnabledTools(): List<LaravelIdeaTool> {
        if (!enabled) return emptyList()
        return getAllTools().filterNot { it.toolName in disabledTools }
    }

    fun addEditors(container: FormContainer) {
        // Turns the theme's disabled label colour into a hex string for HTML, for example RGB 128,
        // 128, 128 becomes "#808080".
        val descriptionColor = JBUI.CurrentTheme.Label.disabledForeground().let { color ->
            "#%02x%02x%02x".format(color.red, color.green, color.blue)
        }

        // Each tool set adds two entries: its toggle with the description and its own editors
        // beneath it, then a 20-pixel gap. Ticking the toggle removes the name from disabledTools,
        // and unticking adds it.
        val toolEditors = getAllTools().flatMap { tool ->
            listOf(
                ConditionalEditor(
                    selectableEditor = BooleanContainerEditor(tool.toolName,
                        getValue = { tool.toolName !in disabledTools },
                        saveValue = { isEnabled ->
                            if (isEnabled) disabledTools.remove(tool.toolName)
                            else disabledTools.add(tool.toolName)
                        }),
                    dependantEditors = listOf(
                        OnlyLabelEditor(
                            "<html><font color='$descriptionColor'>${tool.description.addNewLineByLimit(80, "<br>")}</font></html>",
                            htmlView = true
                        )
                    ) + tool.editors
                ),
                ContainerGap(20)
            )
        }
        // The master switch wraps every tool editor as its dependants.
        container.add(
            ConditionalEditor(
                selectableEditor = BooleanContainerEditor("Enable Laravel Idea MCP Server",
                    getValue = { enabled },
                    saveValue = { isEnabled ->
                        enabled = isEnabled
                    }),
                dependantEditors = listOf(
                    OnlyLabelEditor("This feature is still in development.")
                ) + toolEditors
            )
        )
    }

    /**
     * Creates fresh tool set instances on each call.
     */
    private fun getAllTools(): List<LaravelIdeaTool> {
        return listOf(
            EloquentMcpToolSet(),
            ViewMcpToolSet(),
            RouteMcpToolSet(),
            HelperCodeMcpToolSet(),
            BladeComponentsMcpToolSet())
    }

    override fun getState() = this

    override fun loadState(state: LaravelIdeaMcpSettings) {
        // Copies the loaded values into this instance, because getState hands out this same
        // object.
        XmlSerializerUtil.copyBean(state, this)
    }
}
