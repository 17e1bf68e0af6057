/*
 * Menu action that opens the IDE settings dialog on the plugin's settings page.
 */
package com.selvotec.plugin.extension.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.selvotec.plugin.extension.ui.LaravelIdeaSettingsForm

class ShowSettingsAction : BaseLaravelIdeaAnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        // The elvis return inside the argument list exits before the dialog is requested when
        // there is no project.
        ShowSettingsUtil.getInstance().showSettingsDialog(e.project ?: return, LaravelIdeaSettingsForm::class.java)
    }
}
