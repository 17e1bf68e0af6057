/*
 * Shows the full settings dialog for new Eloquent models. NewModelSettings fills one form
 * container with all its editors, and a note is appended at the end. Each showing first resets the
 * form from the stored settings, then saves only on OK. Validation comes from the same form. Some
 * changes apply only after the "New Eloquent Model" window is reopened.
 */
package com.selvotec.plugin.generation.newModel.ui

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.generation.newModel.settings.NewModelSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor

import javax.swing.JComponent

class NewModelSettingsDialog(private val settings: LaravelIdeaSettings) : PositionAndWidthBasedDialog(settings.project, "new_model_settings") {
    /**
     * Created on first access, which comes from createCenterPanel during init().
     */
    private val container: FormContainer by lazy { createMainContainer() }

    init {
        this.init()
        this.title = "New Eloquent Model Settings"
    }

    private fun createMainContainer() = createFormContainer().also {
        NewModelSettings.fillSettingsContainer(it, settings)
        // Added after the settings editors so the note appears as the last row of the form.
        it.add(OnlyLabelEditor("Some settings will affect only after reopening the \"New Eloquent Model\" window.", true))
    }

    override fun createCenterPanel(): JComponent = container.panel
    override fun showAndGet(): Boolean {
        container.reset()
        if (!super.showAndGet()) return false
        container.save()
        return true
    }

    override fun doValidate(): ValidationInfo? = container.validate()
}
