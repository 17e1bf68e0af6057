/*
 * Settings page titled MCP, whose form is built by createContainer.
 */
package com.selvotec.plugin.integrations.mcp

import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaMcpSettingsForm : ContainerizedConfigurable({ createContainer() }) {
    override fun getDisplayName(): String {
        return "MCP"
    }
}
