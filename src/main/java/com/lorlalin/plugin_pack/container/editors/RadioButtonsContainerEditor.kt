/*
 * Edits one value of type T by offering a fixed list of choices as radio buttons, placed beside a
 * label or stacked below it. Buttons are built lazily from values, preselecting the one whose key
 * equals getValue(), and the panel puts them all in one ButtonGroup so only one stays selected.
 * The selected index maps back into values to give the current value, which isModified compares
 * and save passes to saveValue.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRadioButton

class RadioButtonsContainerEditor<T: Comparable<T>>(private val fieldName: String,
                            private val getValue: () -> T,
                            private val saveValue: (T) -> Unit,
                            private val values: List<Pair<T, String>>, private val horizontalDirection: Boolean = true,
                            private val vertical: Boolean = false,
                            radioTooltipProvider: ((T) -> String?)? = null) : ContainerEditor {
    /**
     * Reads getValue() once, on first access. values must not be empty, since the fallback below
     * selects its first button.
     */
    private val buttons by lazy {
        val value = getValue()
        var isSelected = false

        values.map {
            val selected = it.first == value
            isSelected = isSelected || selected

            val button = JRadioButton(it.second, selected)
            radioTooltipProvider?.invoke(it.first)?.let { text ->
                button.toolTipText = text
            }
            button
        }.also {
            // Fall back to the first option when the stored value matches none of them
            if (!isSelected) {
                it.first().isSelected = true
            }
        }
    }

    private val panel by lazy {
        val panel = JPanel()
        // Every button gets a 10px right gap; buttons stacked vertically also get a 5px bottom
        // gap.
        val emptyBorder = BorderFactory.createEmptyBorder(0,0,if (horizontalDirection) 0 else 5,10)
        val group = ButtonGroup()

        panel.layout = BoxLayout(panel, if (horizontalDirection) BoxLayout.X_AXIS else BoxLayout.Y_AXIS)
        panel.border = BorderFactory.createEmptyBorder(0, if (vertical) 10 else 0, 0, 0)
        for (radioButton in buttons) {
            group.add(radioButton)
            radioButton.border = emptyBorder
            panel.add(radioButton)
        }

        panel
    }

    private val label by lazy {
        JBLabel("$fieldName:")
    }

    private val value: T
        get() {
            val index = buttons.indexOfFirst {
                it.isSelected
            }

            // With no selection, index is -1, which maxOf turns into the first value, matching the
            // fallback in buttons.
            return values[maxOf(0, index)].first
        }

    override fun getComponents(): List<JComponent> = listOf(label, panel)

    override fun getComponentToFocus(): JRadioButton? = buttons.firstOrNull()

    override fun registerFields(container: FormContainer) {
        if (vertical) {
            container.addComponent(label)
            container.addComponent(panel)
        } else {
            container.addField(label, panel)
        }
    }

    override fun isModified(): Boolean {
        // Example: with choices A and B and a stored C, A is preselected and value is A, so a
        // change is reported until it is saved.
        return getValue() != value
    }

    override fun reset() {
        val value = getValue()

        for (index in buttons.indices) {
            buttons[index].isSelected = values[index].first == value
        }
    }

    override fun validate(): ValidationInfo? {
        return null
    }

    override fun save() {
        saveValue(value)
    }
}
