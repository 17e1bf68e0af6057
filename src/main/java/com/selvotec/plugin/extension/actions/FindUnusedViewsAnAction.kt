/*
 * Menu action that starts the unused-views search for the current project, passing its plugin
 * settings and null as the second argument.
 */
package com.selvotec.plugin.extension.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.views.usages.unused.FindUnusedViewsAction

class FindUnusedViewsAnAction : BaseLaravelIdeaAnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        // Does nothing when the event has no project.
        val project = e.project ?: return
        FindUnusedViewsAction().run(LaravelIdeaSettings.getInstance(project), null)
    }
}
