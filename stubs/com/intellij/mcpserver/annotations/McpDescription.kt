// Stand-in for the host (MCP server plug-in): only what the plug-in uses.
package com.intellij.mcpserver.annotations

@Retention(AnnotationRetention.RUNTIME)
annotation class McpDescription(val description: String)
