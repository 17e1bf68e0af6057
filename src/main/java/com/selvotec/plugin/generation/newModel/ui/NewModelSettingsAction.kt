/*
 * A "Settings" button for the generation dialog that opens the new-model settings dialog on that
 * dialog's settings and ignores the result.
 */
package com.selvotec.plugin.generation.newModel.ui

import com.intellij.openapi.ui.DialogWrapper

import java.awt.event.ActionEvent

class NewModelSettingsAction(private val dialog: NewModelGenerationDialog) :
    DialogWrapper.DialogWrapperAction("Settings") {
    override fun doAction(e: ActionEvent?) {
        NewModelSettingsDialog(dialog.settings).showAndGet()
    }
}
