/*
 * Shows a dialog for choosing how relations of new models are styled. The form is built from the
 * relation-style settings of the new-model generation settings. Stored values are loaded into the
 * form before each showing and written back only when the user confirms.
 */
package com.selvotec.plugin.generation.newModel.ui

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer

import javax.swing.JComponent

class NewModelRelationSettingsDialog(
    private val settings: LaravelIdeaSettings
) : PositionAndWidthBasedDialog(settings.project, "new_model_relation_settings") {
    /**
     * Built lazily on first access, which happens when init() asks for the center panel, after the
     * settings property has been assigned.
     */
    private val container: FormContainer by lazy { createContainer() }

    init {
        this.init()
        this.title = "Choose Relations Style"
    }

    private fun createContainer() =
        createFormContainer().also {
            it.addAll(this.settings.codeGeneration.newModelSettings.getRelationStyleSettings())
        }

    override fun createCenterPanel(): JComponent = container.panel
    /**
     * Reset runs before every showing so the form reflects the stored settings, not leftovers from
     * a cancelled showing. Save runs only after OK, so Cancel leaves the settings unchanged.
     */
    override fun showAndGet(): Boolean {
        container.reset()
        if (!super.showAndGet()) return false
        container.save()
        return true
    }

    /**
     * Validation is delegated to the form, so an invalid editor keeps OK blocked until the
     * container reports no problem.
     */
    override fun doValidate(): ValidationInfo? = container.validate()
}
