/*
 * Base for the plugin's menu actions, which stay visible but are enabled only when an open project
 * has the plugin switched on in its settings, with state computed off the UI thread.
 */
package com.selvotec.plugin.extension.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class BaseLaravelIdeaAnAction : AnAction() {

    override fun update(e: AnActionEvent) {
        e.presentation.isVisible = true
        // With no project in the event, the action is greyed out rather than hidden.
        e.presentation.isEnabled = e.project?.let { isEnabled(it) } ?: false
    }

    /**
     * Subclasses may override this to add conditions; the default checks only the project-wide
     * switch.
     */
    protected open fun isEnabled(project: Project): Boolean {
        return LaravelIdeaSettings.getInstance(project).enabled()
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
