/*
 * Exposes an MCP tool that resolves a view from its name or its file path. It reports the view
 * name, the file path, the parameter types collected from the PHP files that use the view, and the
 * project paths of those files. Input that ends with a known view suffix is treated as a path and
 * mapped back to a view name. Any other input is treated as a view name and mapped to its file.
 * Input that resolves to nothing makes getViewResponse return null, and getViewMeta then fails
 * with "View not found".
 */
package com.selvotec.plugin.integrations.mcp.tools

import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.mcpserver.mcpFail
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.threading.runReadActionSyncWithResult
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.views.usages.PhpViewUsages
import com.selvotec.plugin.views.usages.ViewUsages
import kotlinx.serialization.Serializable

private const val GET_VIEW_META_NAME = "selvotec_get_view_meta"

private const val GET_VIEW_META_DESCRIPTION = """
Returns all information for the view by it's name or file path. View file location, parameter with types, view call places.
"""

class ViewMcpToolSet : LaravelIdeaTool {
    override val toolName = "selvotec_get_view_meta"
    override val description = """
Returns all information for the view by it's name or file path. View file location, parameter with types, view call places.
"""

    @McpTool(name = "selvotec_get_view_meta")
    @McpDescription(description = """
Returns all information for the view by it's name or file path. View file location, parameter with types, view call places.
""")
    suspend fun getViewMeta(
        @McpDescription(description = "It can be view name or file path")
        view: String,
    ): ViewMetaResponse {
        val settings = getSettings()
        return runReadActionSyncWithResult {
            getViewResponse(settings, view)
        } ?: mcpFail("View not found")
    }

    private fun getViewResponse(settings: LaravelIdeaSettings, view: String): ViewMetaResponse? {
        // The suffix check alone decides between path mode and name mode.
        if (settings.moduleSystem.projectViews.projectViewsInfo.suffixes.any { view.endsWith(it) }) {
            // The input is tried as a project-relative path first, then as an absolute local path.
            val viewFile = settings.getProjectFile(view) ?: LocalFileSystem.getInstance().findFileByPath(view)
            if (viewFile != null) {
                val viewName = settings.moduleSystem.projectViews.getViewName(viewFile) ?: return null
                // In path mode the caller's own text is returned as viewFile, unchanged even when
                // it was absolute.
                return getResponse(settings, viewName, view)
            }
        } else {
            val viewFile = settings.moduleSystem.projectViews.getViewFile(view) ?: return null
            // A view file outside the project gets no project path, so this falls through to
            // return null.
            settings.getInProjectPath(viewFile)?.let {
                return getResponse(settings, view, it)
            }
        }
        return null
    }

    private fun getResponse(settings: LaravelIdeaSettings, viewName: String, viewPath: String): ViewMetaResponse {
        ViewUsages.getUsageElements(settings.project, viewName)

        val viewsUsageFiles = ViewUsages.getViewUsageFiles(settings.project, viewName)
        val phpIndex = settings.phpIndex

        // Only PHP usage files are read. Variable keys have the form "viewName|variable", so for
        // view users.index the key "users.index|user" yields the parameter "user".
        val fileVariables = viewsUsageFiles.filterIsInstance<PhpFile>().flatMap { phpFile ->
            PhpViewUsages.getFileVariableTypes(phpFile).filter { it.key.startsWith("$viewName|") }
                .map { it.key.removePrefix("$viewName|") to it.value }
        }

        // Types for the same variable across all usage files are merged. They are converted,
        // de-duplicated, passed through transformHelperFqn, stripped of empty results and joined
        // with ", ".
        val params = fileVariables.groupBy { it.first }.mapValues { entry ->
            entry.value.flatMap { it.second.getConvertedTypes(settings.project, phpIndex) }
                .distinct()
                .mapNotNull { EloquentSpecificClasses.transformHelperFqn(it) }
                .filter { it.isNotEmpty() }
                .joinToString(", ")
        }

        return ViewMetaResponse(
            viewName = viewName,
            viewFile = viewPath,
            parameters = params,
            usages = viewsUsageFiles.mapNotNull { settings.getInProjectPath(it) },
        )
    }

    @Serializable
    data class ViewMetaResponse(
        val viewName: String,
        val viewFile: String,
        val parameters: Map<String, String>,
        val usages: List<String>,
    )
}
