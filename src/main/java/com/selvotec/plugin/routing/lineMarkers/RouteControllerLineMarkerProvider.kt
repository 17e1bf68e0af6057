/*
 * Adds a gutter icon on a PHP method's name that navigates to the route declarations pointing at
 * that method as a controller action. It runs for each PSI element the platform offers and narrows
 * them down to the name token of a Method. It then checks the plugin-wide settings and the route
 * line-marker setting, and asks the route settings for declarations matching the containing
 * class's FQN and the method name.
 */
package com.selvotec.plugin.routing.lineMarkers

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.extension.lineMarkers.LaravelLineMarkersSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class RouteControllerLineMarkerProvider : RelatedItemLineMarkerProvider() {
    override fun collectNavigationMarkers(
        element: PsiElement,
        result: MutableCollection<in RelatedItemLineMarkerInfo<*>>
    ) {
        // Composite elements are skipped, so the icon sits on a single token.
        if (element !is LeafPsiElement) {
            return
        }
        val method = element.parent as? Method ?: return
        // Other leaves of the method, such as tokens in its parameters or body, do not qualify;
        // only the name token does.
        if (method.nameIdentifier != element) {
            return
        }
        val project = element.project
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) {
            return
        }
        if (!LaravelLineMarkersSettings.getInstance().routes) {
            return
        }
        // A method with no containing class has no FQN to match routes against.
        val phpClass = method.containingClass ?: return
        // The return inside ifEmpty leaves the whole function, so a method that no route points at
        // gets no icon.
        val declarations = settings.routes
            .getRouteControllerDeclarations(phpClass.fqn, element.text)
            .map { it.declaration }
            .ifEmpty { return }

        val builder = NavigationGutterIconBuilder.create(LaravelIcons.route)
            .setTargets(declarations.toList())
            .setTooltipText("Go to the route declaration")
            .setPopupTitle("Route Declaration")
            .setTooltipTitle("Route Declaration")

        result.add(builder.createLineMarkerInfo(element))
    }
}
