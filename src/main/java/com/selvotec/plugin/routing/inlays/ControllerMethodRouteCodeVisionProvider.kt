/*
 * Shows a Code Vision hint above controller methods listing the routes that point to them, taken
 * from the project's route controller declarations. acceptsFile and acceptsElement limit targets
 * to PHP files whose path, and methods whose class's fully qualified name, contains "Controller".
 * getHint and handleClick both call findRoutes, so the label and the click popup use the same
 * filtered list.
 */
package com.selvotec.plugin.routing.inlays

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.inlays.ui.InlayRouteItem
import com.selvotec.plugin.routing.models.RouteDeclaration
import com.selvotec.plugin.routing.settings.LaravelRoutingGlobalSettings
import java.awt.event.MouseEvent

class ControllerMethodRouteCodeVisionProvider : CodeVisionProviderBase() {
    companion object {
        const val ID = "com.selvotec.plugin.routing.inlay.code_vision.controller_method_route"
    }

    override val id: String = ID
    override val groupId: String = ID
    override val name: String = "Laravel Route Controller Hints"
    override val relativeOrderings: List<CodeVisionRelativeOrdering> = emptyList()
    override val defaultAnchor: CodeVisionAnchorKind = CodeVisionAnchorKind.Top

    override fun getHint(element: PsiElement, file: PsiFile): String? {
        if (element !is Method) return null

        val routes = findRoutes(element)
        if (routes.isEmpty()) return null

        // Only the first route is shown as text and the rest are counted, so three routes give the
        // first route's label plus " (+2 more)".
        return routes.first().route.codeVisionPresentation() + if (routes.size > 1) " (+${routes.size - 1} more)" else ""
    }

    override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
        if (element !is Method) return

        InlayRouteItem.show(element.project, findRoutes(element), editor, event)
    }

    /**
     * Returns empty for methods outside a class; declarations that cannot navigate are dropped, so
     * they never count toward the hint or appear in the popup.
     */
    private fun findRoutes(method: Method): List<RouteDeclaration> {
        val phpClass = method.containingClass ?: return emptyList()

        return LaravelIdeaSettings.getInstance(method.project).routes.getRouteControllerDeclarations(
            phpClass.fqn,
            method.name
        ).filter { it.canNavigate() }
    }

    override fun acceptsElement(element: PsiElement): Boolean {
        if (element !is Method) return false
        return element.containingClass?.fqn?.contains("Controller") == true
    }

    override fun acceptsFile(file: PsiFile): Boolean {
        if (file !is PhpFile) return false
        val laravelIdeaSettings = LaravelIdeaSettings.getInstance(file.project)

        // The project setting and path check come before the global toggle, so the toggle is read
        // only for enabled projects with a controller path.
        if (!laravelIdeaSettings.enabled()) return false

        if (!file.virtualFile.path.contains("Controller")) return false

        return LaravelRoutingGlobalSettings.getInstance().showControllerRoutes
    }
}
