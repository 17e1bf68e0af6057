/*
 * Plain single-line text field whose value is its text as is.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

import javax.swing.JTextField

class StandardTextField(private val toolTipText: String? = null) : ValueEditContainerEditor.Field<String> {
    /**
     * this@StandardTextField refers to the constructor's tooltip, and the tooltip is set only when
     * one was given.
     */
    private val field: JTextField by lazy { JTextField("").apply { this@StandardTextField.toolTipText?.let { toolTipText = it } } }

    override fun getComponent() = field

    override fun getValue(): String {
        return field.text
    }

    override fun setValue(value: String) {
        field.text = value
    }
}
