/*
 * Handles clicks on the declarative route inlays. The string payload is turned back into a route
 * target and navigated to in a find-and-navigate run. The class is DumbAware, so it is called
 * during indexing, which is why it checks dumb mode itself and shows a notification instead of
 * navigating.
 */
package com.selvotec.plugin.routing.inlays

import com.intellij.codeInsight.hints.declarative.InlayActionHandler
import com.intellij.codeInsight.hints.declarative.InlayActionPayload
import com.intellij.codeInsight.hints.declarative.StringInlayActionPayload
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.selvotec.plugin.common.threading.runFindAndNavigate
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.targets.RouteTargetFactory

class RouteInlayActionHandler : InlayActionHandler, DumbAware {
    override fun handleClick(e: EditorMouseEvent, payload: InlayActionPayload) {
        // An editor with no project cannot navigate, so the click is ignored.
        val project = e.editor.project ?: return

        if (DumbService.isDumb(project)) {
            DumbService.getInstance(project)
                .showDumbModeNotification("Navigation is not available during index update")

            return
        }

        val settings = LaravelIdeaSettings.getInstance(project)

        if (settings.disabled()) {
            return
        }

        // Only string payloads carry a serialized route target; other payload kinds are ignored.
        if (payload !is StringInlayActionPayload) return

        // Payload text comes from convertToString in RouteInlayHintProvider and is trimmed before
        // parsing back into a target.
        val route = RouteTargetFactory.createTargetFromString(payload.text.trim())

        // The target's inlay text is passed as the label of the find-and-navigate run, and
        // navigateElement inside the lambda performs the lookup.
        runFindAndNavigate(settings, route.inlayText()) {
            route.navigateElement(settings)
        }
    }

    companion object {
        const val ID = "com.selvotec.plugin.routing.inlay.action.handler.id"
    }
}
