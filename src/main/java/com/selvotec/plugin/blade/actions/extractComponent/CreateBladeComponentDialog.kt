/*
 * Shows a modal dialog where the user can rename or switch off each variable the code helper found
 * in the selection, before a Blade component is extracted. Each variable gets a row editor with a
 * checkbox and a name field. Edits are written straight into the helper's shared variable objects,
 * and every change re-renders the preview label from the helper and repacks the window. The form
 * container is built lazily when the dialog's init() asks for the center panel, and validation is
 * handed to that container. Callers use showAndChangeVariables, which skips the dialog when there
 * is nothing to edit.
 */
package com.selvotec.plugin.blade.actions.extractComponent

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiFile
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.ui.ClassNameValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor
import com.lorlalin.plugin_pack.container.editors.ProxyComponentEditor
import com.lorlalin.plugin_pack.container.editors.ReadOnlyContainerEditor
import com.lorlalin.plugin_pack.ui.TextFieldRedBorderVerifier
import java.awt.Dimension
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JComponent

class CreateBladeComponentDialog(
    val project: Project,
    val editor: Editor,
    val psiFile: PsiFile,
    private val codeGenerator: BladeComponentCodeHelper
) : PositionAndWidthBasedDialog(project, "create_blade_component") {

    private val label by lazy {
        JBLabel("<>")
    }
    /**
     * There is one editor per helper variable, in the helper's order. Each gets updateButtons as
     * its change callback, so the preview follows every edit.
     */
    private val variableEditors: List<DirectVariableNameEditor> = codeGenerator.variables
        .map { view -> DirectVariableNameEditor(view) { updateButtons() } }
    private val container: FormContainer by lazy {
        val container = createFormContainer()
        container.add(OnlyLabelEditor("Parameters:"))
        variableEditors.forEach { container.add(it) }
        // The gap only separates the parameter rows from the preview, so it is left out when there
        // are no rows.
        if (codeGenerator.variables.isNotEmpty()) {
            container.add(ContainerGap(20))
        }
        container.add(OnlyLabelEditor("Preview:"))
        container.add(ProxyComponentEditor(label))
        container
    }
    private val panel by lazy {
        container.panel
    }

    init {
        init()
        rootPane.minimumSize = Dimension(100, 50)
        setTitle("Create Blade Component: Parameters")

        // This runs after init() has built the panel, so the label's initial text is replaced by
        // the real preview and the window is sized to fit it.
        updateButtons()
    }

    private fun updateButtons() {
        label.text = codeGenerator.buildPreviewString()
        pack()
    }

    override fun createCenterPanel() = panel

    override fun doValidate() = container.validate()

    fun showAndChangeVariables(): Boolean {
        // With no variables there is nothing to ask, so extraction goes ahead as if OK had been
        // pressed.
        if (codeGenerator.variables.isEmpty()) return true

        if (!showAndGet()) return false

        // After OK, every row writes its values once more, because the key listener skips empty
        // text.
        variableEditors.forEach(DirectVariableNameEditor::updateValues)

        return true
    }

    private class DirectVariableNameEditor(
        private val variable: BladeComponentVariable,
        private val update: () -> Unit
    ) : ReadOnlyContainerEditor() {
        val checkBox = JBCheckBox("$" + variable.name + " as", variable.enabled)
        val textField = JBTextField(variable.resultVariableName)
        private val validator: ClassNameValidator = ClassNameValidator()
        override fun registerFields(container: FormContainer) {
            container.addField(checkBox, textField)
        }

        /**
         * The name field is checked with the class-name validator. A failing row returns a
         * ValidationInfo tied to that field, which stops OK.
         */
        override fun validate(): ValidationInfo? {
            val className = textField.text
            return if (!validator.checkString(className)) ValidationInfo(
                "Invalid parameter name",
                textField
            ) else null
        }

        override fun getComponents() = listOf<JComponent>(checkBox, textField)
        override fun getComponentToFocus() = checkBox

        fun updateValues() {
            variable.enabled = checkBox.isSelected
            variable.resultVariableName = textField.text
        }

        init {
            textField.isEnabled = variable.enabled
            textField.columns = 15
            textField.inputVerifier = TextFieldRedBorderVerifier(textField, validator)
            textField.addKeyListener(object : KeyAdapter() {
                override fun keyReleased(e: KeyEvent) {
                    val classNameString = textField.text
                    // Empty text is not pushed into the variable, so while the field is cleared
                    // the preview keeps showing the last non-empty name.
                    if (classNameString.isNotEmpty()) {
                        updateValues()
                        update()
                    }
                }
            })
            // updateValues runs first, so variable.enabled already holds the new checkbox state
            // when the text field is enabled or disabled from it.
            checkBox.addActionListener {
                updateValues()
                textField.isEnabled = variable.enabled
                update()
            }
        }
    }
}
