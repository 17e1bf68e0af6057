/*
 * Builds the action entries for route popups and carries out each action. Declaration lists put a
 * "Go To Declaration" entry in front of the route entries; route lists always offer an .http
 * request, URL copy and settings, plus Browse when the route is browsable. Browse and the .http
 * action first need a server address, asking for one in a dialog when it is unset, then let the
 * user fill in URL parameters; cancelling either dialog stops the action. The .http action appends
 * a request block to a shared scratch file inside a write command and opens it at the new request
 * line.
 */
package com.selvotec.plugin.routing.inlays.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIcons
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteDeclaration
import com.selvotec.plugin.routing.settings.LaravelIdeaRoutingSettingsForm
import com.selvotec.plugin.validation.rulesConvertion.ControllerMethodValidationCollector
import com.lorlalin.plugin_pack.container.ContainerizedDialog
import com.lorlalin.plugin_pack.nullize
import java.awt.datatransfer.StringSelection

object InlayRouteItemFactory {
    /**
     * Declaration items start with navigation to the declaration, followed by every item for its
     * route.
     */
    fun createPopupItemsForRouteDeclaration(
        project: Project,
        routeDeclaration: RouteDeclaration,
    ): List<InlayRouteItem> {
        val openDeclaration = InlayRouteItem("Go To Declaration", AllIcons.Actions.ShowReadAccess) {
            routeDeclaration.navigate()
        }

        return listOf(openDeclaration) + createPopupItemsForRoute(project, routeDeclaration.route)
    }

    fun createPopupItemsForRoute(project: Project, route: Route): List<InlayRouteItem> {
        return buildList {
            // Only browsable routes get Browse; the other three entries are always added, in this
            // order.
            if (route.isBrowsable) {
                add(
                    InlayRouteItem(
                        "Browse",
                        AllIcons.General.Web,
                        {
                            openUrl(project, route)
                        }
                    )
                )
            }
            add(
                InlayRouteItem(
                    "Create .http file request",
                    PhpIcons.RUN_HTTP_REQUEST,
                    {
                        openHttpFile(project, route)
                    }
                )
            )
            add(
                InlayRouteItem(
                    "Copy URL to Clipboard",
                    AllIcons.General.InlineCopy,
                    {
                        copyUrl(route)
                    }
                )
            )
            add(
                InlayRouteItem(
                    "Routing Settings",
                    AllIcons.General.Settings,
                    {
                        showSettings(project)
                    }
                )
            )
        }
    }

    /**
     * Returns null and opens nothing when the server address dialog or the URL parameters dialog
     * is cancelled.
     */
    private fun openUrl(project: Project, route: Route): Unit? {
        val baseUrl = getServerAddress(project) ?: return null
        val url = RouteUrlParametersDialog(project, route.url).showAndGetUrl() ?: return null
        return BrowserUtil.browse(getFullUrl(baseUrl, url))
    }

    private fun openHttpFile(project: Project, route: Route): Nothing? {
        val baseUrl = getServerAddress(project) ?: return null
        val url = RouteUrlParametersDialog(project, route.url).showAndGetUrl() ?: return null
        // All requests go into one scratch file named laravel.http, created on first use, so each
        // new request is appended after earlier ones.
        val file = ScratchFileService.getInstance().findFile(
            ScratchRootType.getInstance(),
            "laravel.http",
            ScratchFileService.Option.create_if_missing
        ) ?: run {
            showNotificationError(project, "Laravel Idea", "Failed to create HTTP request file")
            return null
        }
        val document = FileDocumentManager.getInstance().getDocument(file) ?: run {
            showNotificationError(project, "Laravel Idea", "Failed to create HTTP request file")
            return null
        }
        // When the route target resolves to a PHP Method, its validation rules are turned into a
        // JSON body; any other target leaves json null.
        val method = route.target.navigateElement(getSettings(project)) as? Method
        val json = method?.let { ControllerMethodValidationCollector().toJson(it) }

        // A leading newline is added when the file does not end in one, so the new block does not
        // join the last existing line.
        val includeNewLine = !document.text.endsWith("\n")
        val lastOffset = document.textLength - 1
        // Example: document "abc\n" has length 4, lastOffset 3 and no extra newline; for the caret
        // line "### home" (8 chars), content starts at 4 with "\n", the title fills 5–12, "\n" is
        // at 13, and the request line starts at 14 = 3 + 8 + 3. An empty document gives lastOffset
        // -1 and the +4 case, so it still lands correctly.
        val caretLine = "### ${route.name.nullize() ?: route.url}"
        // caret goes to the start of the request line that follows the title line
        val caretOffset = lastOffset + caretLine.length + (if (includeNewLine) 4 else 3)

        val content = buildString {
            if (includeNewLine) {
                appendLine() // the document doesn't end with a new line yet
            }
            appendLine()
            appendLine(caretLine)
            // The request line is the route's HTTP method followed by the joined base and filled
            // URL.
            appendLine("${route.oneHttpMethod} ${getFullUrl(baseUrl, url)}")
            // A JSON body, preceded by its Content-Type header and a blank line, is written only
            // for POST routes whose controller method produced JSON.
            if (route.oneHttpMethod == "POST" && json != null) {
                appendLine("Content-Type: application/json")
                appendLine()
                append(json)
            }
        }

        // The document is changed only inside a write command, which also gives the edit an undo
        // label.
        runWriteCommand(project, "New HTTP request") {
            document.insertString(document.textLength, content)
        }

        // Opens the scratch file focused, with the caret at the computed offset.
        FileEditorManager.getInstance(project).openTextEditor(
            OpenFileDescriptor(project, file, caretOffset),
            true
        )

        return null
    }

    private fun copyUrl(route: Route) {
        // Copies the route's URL value exactly as stored, with no server address and no parameter
        // dialog.
        CopyPasteManager.getInstance().setContents(StringSelection(route.url.value))
    }

    private fun showSettings(project: Project) {
        // Opens the routing settings page in a later UI event.
        invokeLater {
            ShowSettingsUtil.getInstance().showSettingsDialog(
                project,
                LaravelIdeaRoutingSettingsForm::class.java
            )
        }
    }

    private fun getFullUrl(baseUrl: String, url: String): String {
        return baseUrl.trimEnd('/') + '/' + url.trimStart('/')
    }

    private fun getServerAddress(project: Project): String? {
        val settings = getSettings(project)
        // When no address is set, a dialog with the server address editors is shown; cancelling
        // returns null, and after OK the address is read from the settings.
        if (!settings.routing.isServerAddressSet(project)) {
            val navigate = ContainerizedDialog(
                project,
                "Server package settings",
                "route_server_address_settings",
                getContainer = {
                    createFormContainer().apply {
                        settings.routing.addServerAddressEditors(project, this)
                    }
                }
            ).showAndGet()
            if (!navigate) {
                return null
            }
        }

        return settings.routing.getServerAddress(settings)
    }

    private fun getSettings(project: Project) = LaravelIdeaSettings.getInstance(project)
}
