/*
 * Edits one string setting through a text field, placed beside its label or below it. The field
 * starts empty until reset copies getValue() into it. isModified compares stored and typed text
 * with a pluggable comparer, validate checks the text with the given TextValidator, and save hands
 * the text to saveValue. With addRedBorder, the same validator also drives a
 * TextFieldRedBorderVerifier installed when fields are registered.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.intellij.util.FileContentUtil
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.ui.TextFieldRedBorderVerifier
import com.lorlalin.plugin_pack.ui.TextValidator
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JTextField

class StringContainerEditor(private val fieldName: String,
                            private val getValue: () -> String,
                            private val saveValue: (String) -> Unit,
                            private val validator: TextValidator,
                            private val addRedBorder: Boolean = true,
                            private val errorMessage: String? = null,
                            private val isModifiedComparer: (String, String) -> Boolean = { a, b -> a != b },
                            private val toolTipText: String? = null,
                            private val vertical: Boolean = false,
                            private val reindexOnChange: Boolean = false,
                            val isAdvanced: Boolean = false,
                            private val bold: Boolean = false) : ContainerEditor {

    companion object {
        /**
         * Alternative comparer that treats two paths as equal when clearFileName gives the same
         * result for both.
         */
        val ClearedFilePathsComparer: (String, String) -> Boolean
            get() = { a, b -> clearFileName(a) != clearFileName(b) }
    }

    private val label by lazy {
        JBLabel("$fieldName:").apply { if (bold) font = font.deriveFont(Font.BOLD) }
    }

    private val textField by lazy {
        JTextField().apply {
            if (this@StringContainerEditor.toolTipText != null) {
                this.toolTipText = this@StringContainerEditor.toolTipText
            }
        }
    }

    override fun registerFields(container: FormContainer) {
        if (addRedBorder) {
            // The verifier is installed only here, so a reset before registration finds no
            // verifier and skips the border check.
            textField.inputVerifier = TextFieldRedBorderVerifier(textField, validator)
        }
        if (vertical) container.addComponent(label)
        if (vertical) container.addComponent(textField, true) else
            container.addField(label, textField, toolTipText)
    }

    override fun getComponents(): List<JComponent> = listOf(label, textField)

    override fun getComponentToFocus(): JTextField = textField


    fun getText(): String {
        return textField.text ?: ""
    }

    override fun isModified(): Boolean {
        return isModifiedComparer(getValue(), textField.text)
    }

    override fun reset() {
        textField.text = getValue()
        if (addRedBorder) {
            // Re-runs the verifier so the border reflects the newly loaded text rather than the
            // previous one.
            textField.inputVerifier?.verify(textField)
        }
    }

    override fun validate(): ValidationInfo? {
        return if (!validator.checkString(textField.text)) {
            ValidationInfo(errorMessage ?: "Invalid ${fieldName.decapitalize()}", textField)
        } else {
            null
        }
    }

    override fun save() {
        // Checked before saving, because once saveValue stores the text, isModified would compare
        // equal values and report no change. Only a real change triggers reparsing of open files.
        val changed = reindexOnChange && isModified()
        saveValue(textField.text)
        if (changed) FileContentUtil.reparseOpenedFiles()
    }
}
