/*
 * Shows a form built from the editors that ArtisanCommandRunner provides for the project. The form
 * container handles validation, focus and saving, and the values are written back only when the
 * user confirms.
 */
package com.selvotec.plugin.integrations.terminal.ui

import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner

class RunConsoleSettingsDialog(settings: LaravelIdeaSettings) : PositionAndWidthBasedDialog(settings.project, "run_console_settings") {

    private val container by lazy {
        createFormContainer().apply {
            addAll(ArtisanCommandRunner.getEditors(settings.project))
        }
    }

    private val panel by lazy { container.panel }

    /**
     * init() builds the dialog content from createCenterPanel, so it has to run before pack()
     * sizes the window to that content.
     */
    init {
        init()
        title = "Run Console Settings"
        pack()
    }

    override fun createCenterPanel() = panel

    override fun doValidate() = container.validate()

    override fun getPreferredFocusedComponent() = container.findComponentToFocus()

    /**
     * Returns false without saving when the dialog is cancelled, and true once the container has
     * saved.
     */
    fun showAndSave(): Boolean {
        if (!showAndGet()) {
            return false
        }

        container.save()
        return true
    }
}
