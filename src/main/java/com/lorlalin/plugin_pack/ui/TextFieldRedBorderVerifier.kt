/*
 * Swing input verifier that gives a text field a one-pixel red border while its text fails the
 * TextValidator and restores the border captured at construction once it passes, recording the
 * outcome in valid.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.ui.JBColor
import javax.swing.BorderFactory
import javax.swing.InputVerifier
import javax.swing.JComponent
import javax.swing.JTextField

class TextFieldRedBorderVerifier(
    private val field: JTextField,
    private val validator: TextValidator
): InputVerifier() {
    private val normalBorder = field.border
    var valid = true

    override fun verify(input: JComponent?): Boolean {
        if (input != field) {
            return true
        }
        val text = field.text
        if (validator.checkString(text)) {
            field.border = normalBorder
            valid = true
        } else {
            field.border = BorderFactory.createLineBorder(JBColor.RED, 1)
            valid = false
        }
        // Always true, so focus is never held in the field; callers read valid instead.
        return true
    }
}
