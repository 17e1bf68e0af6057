/*
 * Builds the MCP settings form as a standard form container, filled by the application-wide MCP
 * settings.
 */
@file:JvmName("LaravelIdeaMcpSettingsFormKt")

package com.selvotec.plugin.integrations.mcp

import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer

internal fun createContainer(): FormContainer {
    return createFormContainer().apply {
        LaravelIdeaMcpSettings.instance.addEditors(this)
    }
}
