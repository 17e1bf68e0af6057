/*
 * Defines the "Laravel" menu group, which is shown and enabled only for projects where the plugin
 * is turned on.
 */
package com.selvotec.plugin.extension.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * The true flag makes the group a popup submenu, and DumbAware lets it update during indexing.
 */
class LaravelMenuGroup : DefaultActionGroup("Laravel", true), DumbAware {
    override fun update(e: AnActionEvent) {
        // Without a project, the presentation is left unchanged.
        val project = e.project ?: return
        e.presentation.isEnabledAndVisible = LaravelIdeaSettings.getInstance(project).enabled()
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
