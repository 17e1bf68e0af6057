/*
 * Shows IntelliJ list popups of route actions when a route inlay is clicked. A single Route or a
 * single declaration gets a popup of the items built by InlayRouteItemFactory. Several
 * declarations first get a list of declarations, and choosing one switches the popup to that
 * declaration's actions. When the click had the meta modifier down, a navigable declaration is
 * opened directly instead. A chosen action is queued with invokeLater, and the popup returns its
 * final choice.
 */
package com.selvotec.plugin.routing.inlays.ui

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.awt.RelativePoint
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteDeclaration
import icons.LaravelIcons
import java.awt.event.MouseEvent
import javax.swing.Icon

/**
 * One popup entry: the label shown, its icon, and the callback run when the entry is chosen.
 */
class InlayRouteItem(val title: String, val icon: Icon, val action: () -> Unit) {
    companion object {
        fun show(
            project: Project,
            route: Route,
            editor: Editor,
            event: MouseEvent?,
        ) {
            val popupStep = createPopupStepForRoute(project, route)

            showPopup(popupStep, editor, event)
        }

        fun show(
            project: Project,
            declarations: List<RouteDeclaration>,
            editor: Editor,
            event: MouseEvent?,
        ) {
            // An empty declaration list shows nothing and returns silently.
            if (declarations.isEmpty()) {
                return
            }
            // With exactly one declaration, a meta-click jumps straight to it; otherwise its
            // actions are listed directly, with no intermediate declarations list.
            if (declarations.size == 1) {
                val routeDeclaration = declarations.first()
                if (tryQuickNavigate(routeDeclaration, event)) {
                    return
                }
                val popupStep = createPopupStepForRouteDeclaration(project, routeDeclaration)

                showPopup(popupStep, editor, event)
                return
            }

            // Two or more declarations: the first popup lists them, and choosing one either
            // navigates or moves into that declaration's action step.
            val alternativesPopupStep = makeRouteDeclarationStep(
                project,
                declarations,
                event
            )

            showPopup(alternativesPopupStep, editor, event)
        }

        private fun <T> showPopup(
            popupStep: ListPopupStep<T>,
            editor: Editor,
            event: MouseEvent?
        ) {
            val popup = JBPopupFactory.getInstance().createListPopup(popupStep)
            // Without a mouse position, the platform places the popup near the editor; otherwise
            // it opens at the click point, read as coordinates within the editor's content
            // component.
            if (event == null || event.point == null) {
                popup.showInBestPositionFor(editor)
            } else {
                popup.show(RelativePoint(editor.contentComponent, event.point))
            }
        }

        private fun createPopupStepForRoute(project: Project, route: Route): BaseListPopupStep<InlayRouteItem> {
            return makeRouteStep(
                InlayRouteItemFactory.createPopupItemsForRoute(project, route)
            )
        }

        private fun createPopupStepForRouteDeclaration(
            project: Project,
            routeDeclaration: RouteDeclaration
        ): BaseListPopupStep<InlayRouteItem> {
            return makeRouteStep(
                InlayRouteItemFactory.createPopupItemsForRouteDeclaration(project, routeDeclaration)
            )
        }

        private fun makeRouteStep(actions: List<InlayRouteItem>): BaseListPopupStep<InlayRouteItem> {
            return object : BaseListPopupStep<InlayRouteItem>("Route Actions", actions) {
                override fun getIconFor(aValue: InlayRouteItem): Icon {
                    return aValue.icon
                }

                override fun getTextFor(value: InlayRouteItem): String {
                    return value.title
                }

                /**
                 * The action is queued with invokeLater, so it runs in a later UI event rather
                 * than inside the popup's choice handling; the let discards invokeLater's result,
                 * and FINAL_CHOICE is always returned.
                 */
                override fun onChosen(selectedValue: InlayRouteItem, finalChoice: Boolean): PopupStep<*>? {
                    return invokeLater {
                        selectedValue.action()
                    }.let { PopupStep.FINAL_CHOICE }
                }
            }
        }

        private fun makeRouteDeclarationStep(
            project: Project,
            declarations: List<RouteDeclaration>,
            event: java.awt.event.MouseEvent?,
        ): BaseListPopupStep<RouteDeclaration> {
            return object : BaseListPopupStep<RouteDeclaration>("Route Declarations", declarations) {
                override fun getIconFor(value: RouteDeclaration): Icon {
                    return LaravelIcons.route
                }

                override fun getTextFor(value: RouteDeclaration): String {
                    // Each declaration is labelled with its route's code vision text.
                    return value.route.codeVisionPresentation()
                }

                /**
                 * Returning another step makes the popup switch to the chosen declaration's action
                 * list instead of closing.
                 */
                override fun onChosen(selectedValue: RouteDeclaration, finalChoice: Boolean): PopupStep<*>? {
                    // The event captured when the popup opened is reused, so the modifier state
                    // checked is that of the original inlay click, not of this selection.
                    if (tryQuickNavigate(selectedValue, event)) {
                        return PopupStep.FINAL_CHOICE
                    }

                    return createPopupStepForRouteDeclaration(project, selectedValue)
                }
            }
        }

        /**
         * Returns true only when the click had the meta modifier and the declaration could be
         * navigated. Example: a meta-click on a declaration that cannot navigate returns false,
         * and the caller shows the actions popup instead.
         */
        private fun tryQuickNavigate(
            routeDeclaration: RouteDeclaration,
            event: java.awt.event.MouseEvent?,
        ): Boolean {
            if (event == null || !event.isMetaDown) {
                return false
            }

            if (routeDeclaration.canNavigate()) {
                routeDeclaration.navigate()
                return true
            }

            return false
        }
    }
}
