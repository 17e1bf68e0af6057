/*
 * Binds a combo box of value/caption pairs to a value that is read and written through callbacks.
 * It is also a selection source that reports whether one chosen value is picked. The current value
 * comes from comboBoxItems, with defaultValue passed as the fallback. Each action event on the
 * combo box pushes the new selected state to the listeners.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.conditional.SelectableContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.SelectedChangeListeners
import com.lorlalin.plugin_pack.ui.ComboBoxItem
import com.lorlalin.plugin_pack.ui.ComboBoxItems
import javax.swing.JComponent
import kotlin.Pair

class ComboBoxContainerEditor<T>(
    private val fieldName: String,
    private val getValue: () -> T,
    private val saveValue: (value: T) -> Unit,
    values: List<Pair<T, String>>,
    private val defaultValue: T,
    private val vertical: Boolean = false,
    private val toolTipText:String? = null,
    private val selectedValue: T? = null
) : SelectableContainerEditor {
    /**
     * The listener is attached as the items are built, so notifications run from construction
     * onward.
     */
    private val comboBoxItems = ComboBoxItems(values).apply {
        comboBox.addActionListener { notifyValueChangeListeners() }
    }

    private val label: JBLabel by lazy {
        JBLabel("$fieldName:")
    }

    override fun getComponents(): List<JComponent> {
        return listOf(label, comboBoxItems.comboBox)
    }

    override fun getComponentToFocus(): ComboBox<ComboBoxItem<T>> = comboBoxItems.comboBox

    override fun registerFields(container: FormContainer) {
        // Vertical layout puts the label and the combo box on separate rows; otherwise they form
        // one labelled field.
        if (vertical) {
            container.addComponent(label)
            container.addComponent(comboBoxItems.comboBox, toolTipText = toolTipText)
        } else {
            container.addField(label, comboBoxItems.comboBox, toolTipText)
        }
    }

    override fun isModified(): Boolean {
        return getValue() != getComboBoxValue()
    }

    override fun reset() {
        comboBoxItems.reset(getValue())
    }

    override fun validate(): ValidationInfo? {
        return null
    }

    override fun save() {
        saveValue(getComboBoxValue())
    }

    private fun getComboBoxValue(): T {
        return comboBoxItems.selected(defaultValue)
    }

    private val listeners = SelectedChangeListeners()

    /**
     * True only while the current value equals selectedValue; e.g. with selectedValue B, choosing
     * A gives false and choosing B gives true.
     */
    override fun isSelected(): Boolean {
        return getComboBoxValue() == selectedValue
    }

    override fun addSelectedChangeListener(listener: (selected: Boolean) -> Unit) {
        listeners.addListener(listener)
    }

    private fun notifyValueChangeListeners() {
        listeners.notify(isSelected())
    }
}
