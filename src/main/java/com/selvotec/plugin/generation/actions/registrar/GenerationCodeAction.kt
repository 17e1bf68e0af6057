/*
 * Menu action tied to one generation by its id. Both update and actionPerformed look that
 * generation up again in the current project's settings, so a removed or unavailable generation is
 * hidden and does nothing when invoked.
 */
package com.selvotec.plugin.generation.actions.registrar

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.laravelSettings

class GenerationCodeAction(
    private val generationId: String,
    title: String,
) : AnAction(title) {
    /**
     * Update runs on a background thread, so isEnabled must not need the UI thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = isEnabled(e.project)
    }

    private fun isEnabled(project: Project?): Boolean {
        if (project == null) return false

        val settings = project.laravelSettings() ?: return false
        val generationSettings = settings.codeGeneration.allGenerations.find { it.id == generationId }

        // The action is hidden when there is no project, no settings or no matching generation,
        // and also when the generation reports it is unavailable.
        return generationSettings?.isAvailable(settings) ?: false
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val settings = project.laravelSettings() ?: return
        val generationSettings = settings.codeGeneration.allGenerations.find { it.id == generationId }
        // The selected virtual file is passed on and may be null when nothing is selected.
        generationSettings?.run(settings, e.getData(CommonDataKeys.VIRTUAL_FILE))
    }
}
