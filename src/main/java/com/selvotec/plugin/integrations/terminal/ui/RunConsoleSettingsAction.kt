/*
 * Adds a Settings button to a dialog. Pressing it opens the run-console settings for that dialog's
 * project and saves the edits only if the user confirms.
 */
package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.ui.DialogWrapper
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

import java.awt.event.ActionEvent

class RunConsoleSettingsAction(private val dialog: RunConsoleCommandDialog) : DialogWrapper.DialogWrapperAction("Settings") {

    override fun doAction(e: ActionEvent?) {
        RunConsoleSettingsDialog(LaravelIdeaSettings.getInstance(dialog.project)).showAndSave()
    }
}
