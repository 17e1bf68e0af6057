/*
 * Offers an optional facade class: a checkbox enables it and a text field holds its name. The name
 * field follows the dialog's main name field until the user edits it. createComponent must be
 * called to hook up that tracking. The value and the validation only matter while the checkbox is
 * ticked.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.extension.ui.FqnValidator
import com.selvotec.plugin.generation.nameFields.NameField
import com.lorlalin.plugin_pack.ui.createGroupLayout
import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.JTextField

class ServiceFacadeFieldProvider: FieldProvider {
    private val checkbox by lazy { JCheckBox("Add a facade class", false) }
    private val classNameField by lazy { JTextField("") }
    private val panel by lazy {
        JPanel().apply {
            border = JBUI.Borders.empty()
            val groupLayout = createGroupLayout()
            val label = JBLabel("Facade class name:")
            groupLayout.setHorizontalGroup(groupLayout.createParallelGroup()
                .addComponent(checkbox)
                .addComponent(label)
                .addComponent(classNameField))
            groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
                .addComponent(checkbox)
                .addComponent(label)
                .addComponent(classNameField))
            // Turns off the outer gaps so the panel sits flush within its parent.
            groupLayout.autoCreateContainerGaps = false
        }
    }
    /**
     * Holds the text this class last wrote into the name field. Null means it has not written
     * anything yet.
     */
    private var lastValue: String? = null
    private val validator = FqnValidator()

    override fun createComponent(nameField: NameField): JPanel {
        // The listener ignores the word it receives and copies nameField.resultName instead. Every
        // call to createComponent adds another listener.
        nameField.addTextChangeListener { newWord ->
            changeField(nameField.resultName)
        }
        return panel
    }

    override fun getStringValue(): String {
        // An unticked checkbox yields an empty string, whatever the text field contains.
        if (!checkbox.isSelected) return ""
        return classNameField.text
    }

    private fun changeField(text: String) {
        synchronized(this) {
            // The copy happens only if the field still holds the last value written here. For
            // example, after "Foo" was copied and the user typed "Bar", later name changes leave
            // "Bar" alone. Syncing resumes if the user restores "Foo".
            if (lastValue == null || classNameField.text == lastValue) {
                classNameField.text = text
                lastValue = classNameField.text
            }
        }
    }

    override fun validate(): ValidationInfo? {
        // With the checkbox unticked, any text passes validation.
        if (!checkbox.isSelected) return null
        return if (validator.checkString(classNameField.text)) null
        else ValidationInfo("Invalid class name", classNameField)
    }
}
