/*
 * An MCP tool that resolves a Blade or Livewire component from a tag name, a Blade view path or a
 * PHP class FQN, and returns its tag names with project-relative source file paths. The tool
 * method checks its input and the Blade setup, then works out tag names inside a read action. Each
 * tag is turned into a result entry by getInfoForTag. Every failure goes through mcpFail, which
 * ends the call with an error message instead of a partial result.
 */
package com.selvotec.plugin.integrations.mcp.tools

import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.mcpserver.mcpFail
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.threading.runReadActionSyncWithResult
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import kotlinx.serialization.Serializable

class BladeComponentsMcpToolSet : LaravelIdeaTool {
    override val toolName: String = "selvotec_get_blade_component"

    override val description: String =
        "\nReturns all information for Blade or Livewire component by it's name, tag name, blade file path, or component PHP class FQN:" +
            "\n - component tag name" +
            "\n - component sources: PHP class, view files" +
            "\n"

    @Serializable
    data class Result(
        val components: List<BladeComponentInfo>
    )

    @Serializable
    data class BladeComponentInfo(
        val tagName: String,
        val sourceFiles: List<String>
    )

    @McpTool(name = "selvotec_get_blade_component")
    @McpDescription(
        description = "\nReturns all information for Blade or Livewire component by it's name, tag name, blade file path, or component PHP class FQN:" +
            "\n - component tag name" +
            "\n - component sources: PHP class, view files" +
            "\n"
    )
    /**
     * Returns component info, not routes. Each branch either yields a non-empty list or fails, so
     * Result never carries an empty list.
     */
    suspend fun getRoutes(
        @McpDescription("Might be component tag name, blade file path, or component PHP class FQN")
        name: String
    ): Result {
        if (name.isBlank()) mcpFail("Name parameter can't be empty")
        val settings = getSettings()
        /**
         * Refuses to run unless BladeSettings resolves for the project.
         */
        if (BladeSettings.getInstance(settings.project) == null) {
            mcpFail("Blade PhpStorm plugin isn't installed")
        }
        val bladeManager = settings.bladeComponentManager ?: mcpFail("Laravel Idea couldn't find Blade components in the project")

        /**
         * The branches read the PHP index and PSI, so they run inside a synchronous read action.
         */
        return runReadActionSyncWithResult {
            // The tag-name test comes first, so input that is a valid tag name is never treated as
            // a path or FQN.
            val components = if (bladeManager.isBladeComponentTagName(name)) {
                getInfoForTag(settings, bladeManager, name)?.let {
                    listOf(it)
                } ?: mcpFail("Component not found")
            } else if (name.endsWith(".blade.php")) {
                val virtualFile = settings.getProjectPsiFile(name) ?: mcpFail("View file not found. Please use project relative path.")
                val tagNames = settings.bladeComponentManager?.getTagNamesForViewFile(virtualFile)
                    ?.takeIf { it.isNotEmpty() }
                    ?: mcpFail("Component not found")

                // Tags with no in-project sources are dropped. If none remain, the call fails
                // instead of returning an empty list.
                tagNames.mapNotNull {
                    getInfoForTag(settings, bladeManager, it)
                }.takeIf { it.isNotEmpty() } ?: mcpFail("Component not found")
            } else if (name.contains('\\')) {
                val phpClass = settings.phpIndex.getClassByFQNFiltered(name) ?: mcpFail("Php class not found. Please use fully qualified class name.")
                val tagNames = settings.bladeComponentManager?.getTagNamesForPhpClass(phpClass.fqn)
                    ?.takeIf { it.isNotEmpty() }
                    ?: mcpFail("Component not found")

                tagNames.mapNotNull { getInfoForTag(settings, bladeManager, it) }
                    .takeIf { it.isNotEmpty() }
                    ?: mcpFail("Component not found")
            } else {
                // Plain names that are not tag names and not paths or FQNs are not looked up
                // further.
                mcpFail("Component not found")
            }
            Result(components)
        }
    }

    /**
     * Keeps only sources whose containing file has an in-project path. Returns null when no such
     * source remains, which callers treat as "not found".
     */
    private fun getInfoForTag(settings: LaravelIdeaSettings, bladeManager: BladeComponentManager, tagName: String): BladeComponentInfo? {
        return bladeManager.getBladeComponentSources(tagName, null)
            .mapNotNull { settings.getInProjectPath(it.containingFile) }
            .takeIf { it.isNotEmpty() }
            ?.let { files -> BladeComponentInfo(tagName, files) }
    }
}

private const val GET_BLADE_COMPONENT_NAME = "selvotec_get_blade_component"
private const val GET_BLADE_COMPONENT_DESCRIPTION = """
Returns all information for Blade or Livewire component by it's name, tag name, blade file path, or component PHP class FQN:
 - component tag name
 - component sources: PHP class, view files
"""
