/*
 * Exposes an MCP tool that finds project routes by URL text, by target text, or by both, and
 * describes where each route is declared and what it points to. All routes are listed, narrowed by
 * a URL search when a URL pattern is given, then by a substring match on the target. The call
 * fails when both patterns are empty or nothing matches. Each remaining route becomes a RouteInfo.
 * Routes that lack a declaration, a file path or a navigable target are dropped, and at most 50
 * are returned.
 */
package com.selvotec.plugin.integrations.mcp.tools

import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.mcpserver.mcpFail
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.selvotec.plugin.common.helpers.getLineNumber
import com.selvotec.plugin.common.threading.runReadActionSyncWithResult
import com.selvotec.plugin.routing.search.RoutesSearch
import kotlinx.serialization.Serializable

private const val GET_URL_SOURCE_NAME = "selvotec_get_routes"

private const val GET_URL_SOURCE_DESCRIPTION = """
Returns all information for the routes by URL or target pattern: declaration, sources, controller files.
"""

class RouteMcpToolSet : LaravelIdeaTool {

    override val toolName = "selvotec_get_routes"

    override val description = """
        |
        |Returns all information for the routes by URL or target pattern: declaration, sources, controller files.
        |
    """.trimMargin()

    @McpTool(name = "selvotec_get_routes")
    @McpDescription(description = "\nReturns all information for the routes by URL or target pattern: declaration, sources, controller files.\n")
    suspend fun getRoutes(
        @McpDescription(description = "Optional. Might contain the full URL with HTTP method, like GET or POST, or just a part of it, like 'tasks/42'.") urlPattern: String? = null,
        @McpDescription(description = "Optional. Might be controller class ('class FQN'), controller class and method('class FQN@methodName'), view name for Route::view() calls, Inertia page name, or Livewire page name, etc.") routeTargetPattern: String? = null,
    ): GetRoutesResponse {
        val settings = getSettings()

        // A null and an empty pattern count the same. With neither pattern given, the call fails
        // before any route is loaded, using the same message as a search with no matches.
        if (urlPattern.isNullOrEmpty() && routeTargetPattern.isNullOrEmpty()) {
            mcpFail("No routes found")
        }

        val result = runReadActionSyncWithResult {
            var routes = settings.routes.getAllRoutes()

            // The URL search runs first, over the full route list, so the target filter only sees
            // routes that match the URL.
            if (!urlPattern.isNullOrEmpty()) {
                routes = RoutesSearch(routes).findRoutesForUrl(urlPattern)
            }

            if (!routeTargetPattern.isNullOrEmpty()) {
                // The match is a plain, case-sensitive String.contains test on the target's string
                // form.
                routes = routes.filter {
                    it.target.convertToString().contains(routeTargetPattern)
                }
            }

            // This check runs before the mapping below. Routes dropped there can still leave an
            // empty list, which is returned without an error.
            if (routes.isEmpty()) {
                mcpFail("No routes found")
            }

            // Every matching route is mapped before take(50) cuts the list, so the limit counts
            // kept routes, not scanned ones.
            routes
                .mapNotNull { route ->
                    val routeUsage = settings.routes
                        .getRouteDeclarations(route)
                        .firstOrNull()
                        ?: return@mapNotNull null

                    val lineNumber = routeUsage.getLineNumber(settings.project)
                    // The line number gets 1 added, so 11 is shown as ":12". With no line number
                    // the suffix is empty.
                    val lineNumberOutput = lineNumber?.let { ":${it + 1}" } ?: ""
                    // This is the full virtual file path, not passed through getInProjectPath like
                    // the other paths in RouteInfo.
                    val fileRelative = routeUsage.containingFile?.virtualFile?.path ?: return@mapNotNull null

                    val source = route.target.navigateElement(settings) ?: return@mapNotNull null

                    // For PHP named elements such as controllers, the name is the FQN. For files
                    // such as templates it is the file's project path. Anything else falls back to
                    // its containing file's path.
                    val elementName = when (source) {
                        is PhpNamedElement -> {
                            // Controller
                            source.getFQN()
                        }
                        is PsiFile -> {
                            // Template
                            settings.getInProjectPath(source)
                        }
                        else -> {
                            settings.getInProjectPath(source.containingFile)
                        }
                    }

                    // Only the PhpNamedElement branch differs from the name above. It gives the
                    // containing file's path instead of the FQN.
                    val fileRelativeSource = when (source) {
                        is PhpNamedElement -> {
                            settings.getInProjectPath(source.containingFile)
                        }
                        is PsiFile -> {
                            settings.getInProjectPath(source)
                        }
                        else -> {
                            settings.getInProjectPath(source.containingFile)
                        }
                    }

                    // A missing name or path is sent as an empty string rather than dropping the
                    // route.
                    RouteInfo(
                        declarationFile = "${fileRelative}$lineNumberOutput",
                        routeElement = elementName ?: "",
                        routeElementFile = fileRelativeSource ?: "",
                        routeName = route.name,
                        routeHttpMethod = route.httpMethod
                    )
                }
                .take(50)
        }
        return GetRoutesResponse(routes = result)
    }

    @Serializable
    data class GetRoutesResponse(
        @McpDescription(description = "Result is limited to 50 routes")
        val routes: List<RouteInfo>
    )

    @Serializable
    data class RouteInfo(
        val declarationFile: String,
        @McpDescription(description = "Route element: controller class and method, or view file path, or another element")
        val routeElement: String,
        @McpDescription(description = "File path of the route element: controller class file")
        val routeElementFile: String,
        val routeName: String,
        val routeHttpMethod: String
    )

}
