// Stand-in for the host (MCP server plug-in): only what the plug-in uses.
package com.intellij.mcpserver.annotations

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class McpTool(val name: String = "")
