/*
 * Shows a fixed label in a form, either as a whole row or as a field entry paired with no
 * component, and never reports changes; the label is created on first use.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.ui.components.JBLabel
import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JComponent

class OnlyLabelEditor(text: String, private val fullLine: Boolean = false, val htmlView: Boolean = false): ReadOnlyContainerEditor() {
    private val label by lazy {
        JBLabel(text)
    }

    override fun getComponents(): List<JComponent> = listOf(label)

    override fun registerFields(container: FormContainer) {
        if (fullLine) container.addComponent(label) else container.addField(label, null)
    }
}
