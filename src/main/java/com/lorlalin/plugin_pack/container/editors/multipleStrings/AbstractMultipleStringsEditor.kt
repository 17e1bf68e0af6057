/*
 * Base editor that shows a list of strings as a read-only text field with an Edit button beside
 * it. Subclasses decide what the button does through onEditClicked and supply isModified, reset
 * and save, while this class builds the widgets and places them in a form. The label, field,
 * button and panel are built lazily on first use. The field is not editable, so its text only
 * changes through code such as the edit action or a subclass reset. validate always returns null,
 * so this base class itself never reports an error.
 */
package com.lorlalin.plugin_pack.container.editors.multipleStrings

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.util.ui.JBUI
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.ui.addComponentShrink
import com.lorlalin.plugin_pack.ui.createGroupLayout
import javax.swing.GroupLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

abstract class AbstractMultipleStringsEditor(
    private val fieldName: String,
    private val toolTipText: String?,
    private val vertical: Boolean
): ContainerEditor {
    /**
     * Label text is the field name followed by a colon, e.g. "Tags:".
     */
    protected val label by lazy { JBLabel("${fieldName}:") }
    protected val field by lazy {
        val field = ExtendableTextField(fieldName)
        field.isEditable = false
        field
    }

    private val button by lazy {
        JButton("Edit").apply {
            addActionListener { onEditClicked() }
        }
    }

    /**
     * The panel places the field and the button in one row; in the vertical group, field and
     * button share a baseline.
     */
    private val fieldPanel: JPanel by lazy {
        with(JPanel()) {
            with(createGroupLayout(false)) {
                setHorizontalGroup(createSequentialGroup()
                    .addComponent(field)
                    .addComponent(button))
                setVerticalGroup(createParallelGroup(GroupLayout.Alignment.BASELINE).addComponentShrink(field)
                    .addComponent(button))
            }
            this
        }
    }

    override fun registerFields(container: FormContainer) {
        // Vertical mode puts the label on its own line above the field panel; otherwise the label
        // and panel form a single labelled row.
        if (vertical) {
            container.addComponent(label)
            container.addComponent(fieldPanel, true, toolTipText)
        } else {
            // Pad the label so it lines up with the taller button
            val heightSub = button.preferredSize.height - label.preferredSize.height
            if (heightSub > 0)
                // Worked example: button height 30 and label height 16 give heightSub 14, so 7
                // pixels are added above and below; an odd difference such as 15 still gives 7,
                // since integer division drops the remainder.
                label.border = JBUI.Borders.empty(heightSub / 2, 0)
            container.addField(label, fieldPanel, toolTipText)
        }
    }

    override fun getComponents(): List<JComponent> {
        // The Edit button is not part of the returned components.
        return listOf(label, field)
    }

    override fun getComponentToFocus(): ExtendableTextField {
        return field
    }

    override fun validate(): ValidationInfo? {
        return null
    }

    protected abstract fun onEditClicked()

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }
}
