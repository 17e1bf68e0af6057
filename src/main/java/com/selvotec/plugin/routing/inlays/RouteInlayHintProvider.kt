/*
 * Adds clickable inlay hints after the first string argument of route, to_route and link_to_route
 * calls, naming where the referenced route leads. createCollector returns a collector only for PHP
 * files with the plugin enabled and showRouteNameHints on. The collector matches the literal
 * against every route's name or URL. One match gives a single clickable text, and several give a
 * collapsible list. Each clickable item carries its target serialized as a string for
 * RouteInlayActionHandler to parse on click.
 */
package com.selvotec.plugin.routing.inlays

import com.intellij.codeInsight.hints.declarative.CollapseState
import com.intellij.codeInsight.hints.declarative.HintFormat
import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.InlayHintsCollector
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.codeInsight.hints.declarative.StringInlayActionPayload
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.settings.LaravelRoutingGlobalSettings

class RouteInlayHintProvider : InlayHintsProvider {
    override fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector? {
        if (file !is PhpFile) {
            return null
        }

        val settings = LaravelIdeaSettings.getInstance(file.project)

        if (settings.disabled()) {
            return null
        }

        if (!LaravelRoutingGlobalSettings.getInstance().showRouteNameHints) {
            return null
        }

        return RouteDestinationHintCollector()
    }

    /**
     * Stateless collector that is visited element by element; only string literals do any work.
     */
    private class RouteDestinationHintCollector : SharedBypassCollector {
        override fun collectFromElement(element: PsiElement, sink: InlayTreeSink) {
            val element = element as? StringLiteralExpression ?: return

            // Empty literals cannot name a route, so they are skipped before any PSI walking.
            if (element.contents.isEmpty()) {
                return
            }

            val paramList = element.parent as? ParameterList

            if (paramList == null) {
                return
            }

            // Only the first argument is the route name; a literal in a later position returns
            // here.
            val first = paramList.getParameter(0)

            if (first != element) return

            val function = paramList.parent as? FunctionReference ?: return

            val signatures = listOf("route", "to_route", "link_to_route")

            if (!signatures.contains(function.name)) {
                return
            }

            // Literals without a static value, such as ones with interpolation, yield no hint.
            val name = element.getStaticStringValue() ?: return
            val settings = LaravelIdeaSettings.getInstance(element.project)
            // A literal matches by name or by URL, so route('users.index') matches a route named
            // users.index, and a literal equal to some route's URL value matches that route too.
            val routes = settings.routes.getAllRoutes(false)
                .filter { it.isValidInlayTarget() }
                .filter { r -> r.name == name || r.url.value == name }

            generateHint(element, sink, routes)
        }

        private fun generateHint(element: PsiElement, sink: InlayTreeSink, routes: List<Route>) {
            if (routes.isEmpty()) return

            // The hint sits right after the literal's closing quote and is tied to the preceding
            // text.
            val offset = InlineInlayPosition(element.textRange.endOffset, true)

            sink.addPresentation(offset, null, null, HintFormat.default) {
                // A single match is shown as one clickable label with no toggle.
                if (routes.size == 1) {
                    text(
                        routes[0].target.inlayText(),
                        InlayActionData(StringInlayActionPayload(routes[0].target.convertToString()), RouteInlayActionHandler.ID)
                    )
                    return@addPresentation
                }

                // With several matches the list starts collapsed. For 3 routes it shows " [Show 3
                // routes]", and when expanded it shows "a, b, c [Collapse]", with separators
                // between items but none after the last.
                collapsibleList(
                    CollapseState.Collapsed, {
                        list {
                            for ((i, route) in routes.withIndex()) {
                                text(
                                    route.target.inlayText(),
                                    InlayActionData(StringInlayActionPayload(route.target.convertToString()), RouteInlayActionHandler.ID)
                                )

                                if (i < routes.size - 1) {
                                    text(", ")
                                }
                            }
                        }

                        toggleButton {
                            text(" [Collapse]")
                        }
                    }, {
                        toggleButton {
                            text(" [Show ${routes.size} routes]")
                        }
                    }
                )
            }
        }
    }
}

/**
 * A route with both an empty name and an empty URL is never shown; otherwise its target decides
 * whether it is a valid inlay target.
 */
private fun Route.isValidInlayTarget(): Boolean {
    if (this.name.isEmpty() && this.url.isEmpty()) return false
    return this.target.isValidInlayTarget()
}
