/*
 * Shows a right-anchored code vision hint with the route URL next to route-defining method calls
 * in route files, and opens a route popup when the hint is clicked. The platform first filters
 * with acceptsFile and acceptsElement. acceptsFile needs a PHP route file, the plugin enabled and
 * the global showRouteActions setting on. acceptsElement needs a method name listed in
 * routeActionMethods. getHint then applies the facade condition and resolves the route through
 * findElementRoute, and handleClick resolves the same route again to show the popup.
 */
package com.selvotec.plugin.routing.inlays

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.RoutesCompletion
import com.selvotec.plugin.routing.helpers.getRouteInfo
import com.selvotec.plugin.routing.helpers.isRouteFile
import com.selvotec.plugin.routing.inlays.ui.InlayRouteItem
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.settings.LaravelRoutingGlobalSettings
import com.lorlalin.plugin_pack.strings.cutFromCenter
import java.awt.event.MouseEvent

class RouteActionsCodeVisionProvider : CodeVisionProviderBase() {
    override val id = ID
    override val groupId = ID
    override val name = "Laravel route actions"
    override val relativeOrderings: List<CodeVisionRelativeOrdering> = emptyList()
    override val defaultAnchor = CodeVisionAnchorKind.Right

    /**
     * Shared method condition from RoutesCompletion; only getHint consults it, so handleClick does
     * not recheck it.
     */
    private val acceptor: MethodCondition = RoutesCompletion.routeFacadeCondition

    override fun getHint(element: PsiElement, file: PsiFile): String? {
        val element = element as? MethodReference ?: return null

        // Rejects calls the condition does not accept even if their name passed acceptsElement, so
        // no hint is produced for them.
        val acceptablePlace = acceptor.accept(MethodReferenceCompletionContext(element))

        if (!acceptablePlace) {
            return null
        }

        val route = findElementRoute(element, file) ?: return null

        // The URL value goes through cutFromCenter with a limit of 100 before the leading slash is
        // added, so long URLs do not widen the hint unboundedly.
        return "/" + route.url.value.cutFromCenter(100)
    }

    override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
        // Resolves the route again from the clicked element's own file; if resolution fails now,
        // the click does nothing.
        val route = findElementRoute(element, element.containingFile) ?: return

        InlayRouteItem.show(element.project, route, editor, event)
    }

    override fun acceptsElement(element: PsiElement): Boolean {
        return if (element is MethodReference) {
            // Only names that are keys of the routeActionMethods map qualify; the map's values are
            // not used here.
            settings(element.project).dynamicConfig.routing.routeActionMethods.keys.contains(element.name)
        } else false
    }

    override fun acceptsFile(file: PsiFile): Boolean {
        if (file !is PhpFile || !settings(file.project).enabled()) {
            return false
        }

        // Route files are recognised from the virtual file, not the PSI, so a file with no virtual
        // file cannot be checked here.
        val isRouteFile = file.virtualFile.isRouteFile()

        return isRouteFile && globalSettings().showRouteActions
    }

    /**
     * Builds the route the call describes within this file from the dynamic routing config, then
     * looks for a route with the same value in the file's route info. A null from either the cast
     * or the config lookup yields null.
     */
    private fun findElementRoute(element: PsiElement, file: PsiFile): Route? {
        val element = element as? MethodReference ?: return null

        val settings = settings(element.project)
        val callFqn = settings.dynamicConfig.routing.getFullInFileRouteForMethod(
            element,
            settings,
        ) ?: return null

        // When the file's route info has no entry for it, the route built from the call itself is
        // returned, so a hint still appears for routes the file info lacks.
        val route = file.getRouteInfo().info?.getRoute(callFqn) ?: return callFqn

        return route
    }

    private fun settings(project: Project): LaravelIdeaSettings = LaravelIdeaSettings.getInstance(project)

    private fun globalSettings(): LaravelRoutingGlobalSettings = LaravelRoutingGlobalSettings.getInstance()

    companion object {
        // Used as both id and groupId, so this provider forms its own settings group.
        const val ID = "com.selvotec.plugin.routing.inlay.code_vision.route_actions"
    }
}
