/*
 * Exposes an MCP tool that starts helper code generation for the whole project. The reply is
 * always the fixed default message, because nothing returned by runSilentlyIfPossible is read.
 */
package com.selvotec.plugin.integrations.mcp.tools

import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import kotlinx.serialization.Serializable

private const val GENERATE_HELPER_CODE_NAME = "selvotec_generate_helper_code"
private const val GENERATE_HELPER_CODE_DESCRIPTION = """
Generates helper code for the whole project. Eloquent models, macros, etc.
"""

class HelperCodeMcpToolSet: LaravelIdeaTool {
    override val toolName: String
        get() = GENERATE_HELPER_CODE_NAME

    override val description: String
        get() = GENERATE_HELPER_CODE_DESCRIPTION

    @McpTool(name = GENERATE_HELPER_CODE_NAME)
    @McpDescription(description = GENERATE_HELPER_CODE_DESCRIPTION)
    suspend fun generate(): Response {
        HelperCodeGeneration().runSilentlyIfPossible(getSettings())

        return Response()
    }

    /**
     * Response() with no arguments always serializes the default message text.
     */
    @Serializable
    data class Response(
        val message: String = "Helper code generation started.",
    )
}
