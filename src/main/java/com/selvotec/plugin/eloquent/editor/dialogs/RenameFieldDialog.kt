/*
 * Asks for a new name for a model field and whether a migration renaming the column should be
 * created. The constructor builds the dialog and starts validation. createCenterPanel lays out the
 * label, the text field and the check box. doValidate re-checks the trimmed name as the user edits
 * it. showAndSave is the entry point: it shows the dialog modally and returns the trimmed name
 * paired with the check box state, or null when the dialog is cancelled.
 */
package com.selvotec.plugin.eloquent.editor.dialogs

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.ui.addComponentShrink
import com.lorlalin.plugin_pack.ui.createGroupLayout
import javax.swing.JComponent
import javax.swing.JPanel

class RenameFieldDialog(
    settings: LaravelIdeaSettings,
    private val oldName: String,
) : PositionAndWidthBasedDialog(settings.project, "model_editor.rename_field_dialog") {
    private val nameLabel = JBLabel("New name")
    /**
     * Prefilled with the current name. The 25 columns only set the preferred width.
     */
    private val nameField = JBTextField(oldName).apply { columns = 25 }
    private val migrationCheckBox = JBCheckBox("Create migration to rename the column", true)

    init {
        // DialogWrapper.init() calls createCenterPanel, so it needs the fields above, which exist
        // because they are declared before this block. It must also run before the title is set
        // and tracking starts.
        init()
        title = "Rename Field $oldName"
        startTrackingValidation()
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel()
        val layout = panel.createGroupLayout()
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup().addComponent(nameLabel).addComponent(nameField))
                .addComponent(migrationCheckBox)
        )
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup().addComponentShrink(nameLabel).addComponentShrink(nameField))
                .addComponentShrink(migrationCheckBox)
        )
        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent = nameField

    override fun doValidate(): ValidationInfo? {
        val name = nameField.text.trim()
        if (name.isBlank()) return ValidationInfo("Field name cannot be empty", nameField)
        // matches needs the whole string to fit. "2fa" fails on its first character and "user-id"
        // fails on the hyphen, while "_tmp1" passes.
        if (!name.matches(Regex("^[a-zA-Z_][a-zA-Z0-9_]*"))) return ValidationInfo("Field name contains invalid characters", nameField)
        return null
    }

    /** @return the new name and whether a migration should be created, or null when cancelled */
    fun showAndSave(): Pair<String, Boolean>? {
        if (!showAndGet()) return null
        // Trimmed the same way as in doValidate, so the returned name is exactly the one that was
        // validated.
        return nameField.text.trim() to migrationCheckBox.isSelected
    }
}
