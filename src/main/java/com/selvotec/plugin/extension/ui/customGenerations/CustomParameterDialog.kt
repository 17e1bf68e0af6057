/*
 * Edits one CustomParameter in a modal dialog that shows a type combo box, title and
 * template-variable text fields and an Optional checkbox in a single column. showAndGet copies the
 * parameter into the widgets, shows the dialog, and copies the widgets back only on OK, so a
 * cancelled dialog leaves the parameter as it was. Both text fields carry red-border verifiers,
 * and doValidate reads their valid flags to block OK while either field is bad. The dialog key is
 * a fixed string, so every parameter dialog shares one key.
 */
package com.selvotec.plugin.extension.ui.customGenerations

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.help.Help
import com.selvotec.plugin.extension.ui.ClassNameValidator
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomParameter
import com.lorlalin.plugin_pack.ui.ComboBoxItems
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import com.lorlalin.plugin_pack.ui.TextFieldRedBorderVerifier
import com.lorlalin.plugin_pack.ui.createGroupLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

class CustomParameterDialog(
    project: Project,
    private val parameter: CustomParameter,
) : PositionAndWidthBasedDialog(project, "custom_parameter") {

    private val typeLabel by lazy { JLabel("Type:") }
    private val types by lazy {
        ComboBoxItems<String>(CustomParameter.allTypes)
    }

    private val titleLabel by lazy { JLabel("Title:") }
    private val titleField by lazy { JTextField() }
    private val titleVerifier by lazy { TextFieldRedBorderVerifier(titleField, NotEmptyValidator.INSTANCE) }

    private val templateVariableLabel by lazy { JLabel("Template variable name:") }
    private val templateVariableField by lazy { JTextField() }
    /**
     * Template variable names must pass the class-name validator, not just be non-empty.
     */
    private val templateVariableVerifier by lazy { TextFieldRedBorderVerifier(templateVariableField, ClassNameValidator()) }

    private val optionalCheckbox by lazy { JCheckBox("Optional") }

    init {
        init()
        title = "Custom Generation Parameter"
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel()
        val layout = panel.createGroupLayout()

        // Verifiers are attached here because createCenterPanel runs once, from init(), before any
        // input is checked.
        titleField.inputVerifier = titleVerifier
        templateVariableField.inputVerifier = templateVariableVerifier

        // A single parallel group inside the horizontal sequence puts every component in one
        // column; the vertical sequence then stacks them in this order, each label directly above
        // its field.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addGroup(
                    layout.createParallelGroup()
                        .addComponent(typeLabel)
                        .addComponent(types.comboBox)

                        .addComponent(titleLabel)
                        .addComponent(titleField)

                        .addComponent(templateVariableLabel)
                        .addComponent(templateVariableField)

                        .addComponent(optionalCheckbox)
                )
        )

        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(typeLabel)
                .addComponent(types.comboBox)

                .addComponent(titleLabel)
                .addComponent(titleField)

                .addComponent(templateVariableLabel)
                .addComponent(templateVariableField)

                .addComponent(optionalCheckbox)
        )

        return panel
    }

    override fun doValidate(): ValidationInfo? {
        // The title is checked first, so when both fields are bad only the empty-title message is
        // shown.
        if (! titleVerifier.valid) {
            return ValidationInfo("Empty title", titleField)
        }

        if (! templateVariableVerifier.valid) {
            return ValidationInfo("Invalid variable name", templateVariableField)
        }

        return null
    }

    override fun showAndGet(): Boolean {
        // Widgets are refilled from the parameter on each show, so a reused dialog reflects the
        // parameter's current values.
        types.reset(parameter.type)
        titleField.text = parameter.title
        templateVariableField.text = parameter.templateVariableName
        optionalCheckbox.isSelected = parameter.optional

        if (! super.showAndGet()) {
            return false
        }

        // "checkbox" is passed as the default, the same type a new parameter is created with in
        // CustomGenerationDialog.
        parameter.type = types.selected("checkbox")
        parameter.title = titleField.text
        parameter.templateVariableName = templateVariableField.text
        parameter.optional = optionalCheckbox.isSelected

        return true
    }

    override fun getHelpId(): String {
        return Help.getHelpId("generation/custom")
    }
}
