/*
 * Binds one checkbox to a boolean that is read and written through the getValue and saveValue
 * callbacks, and makes it a selection source that other editors can follow. registerFields places
 * the checkbox either as a field or as a plain component. reset loads it and save writes it back.
 * Every state change is passed on to the registered selection listeners.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.conditional.SelectableContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.SelectedChangeListeners
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty0

class BooleanContainerEditor(
    labelCaption: String,
    private val getValue: () -> Boolean,
    private val saveValue: (value: Boolean) -> Unit,
    private val placeAsField: Boolean = false,
    private val toolTipText:String? = null,
    defaultValue: Boolean? = null
) : SelectableContainerEditor {
    /**
     * Holds an initial value that reset shows instead of the stored one until the first save
     * clears it; e.g. with stored false and default true, reset ticks the box and isModified
     * returns true until save.
     */
    private var unsavedDefault = defaultValue
    /**
     * Property-based form: no default is passed, so reset always shows the property's current
     * value.
     */
    constructor(
        labelCaption: String,
        value: KMutableProperty0<Boolean>,
        placeAsField: Boolean = false,
        toolTipText:String? = null
    ) : this(
        labelCaption = labelCaption,
        getValue = value::get,
        saveValue = value::set,
        placeAsField = placeAsField,
        toolTipText = toolTipText
    )

    private val checkBox: JBCheckBox by lazy {
        JBCheckBox(labelCaption).apply {
            // A change listener fires on any button-model change, so listeners may receive the
            // same state more than once.
            addChangeListener { notifyValueChangeListeners() }
            if (this@BooleanContainerEditor.toolTipText != null){
                setToolTipText(this@BooleanContainerEditor.toolTipText)
            }
        }
    }

    override fun getComponents(): List<JComponent> {
        return listOf(checkBox)
    }

    override fun getComponentToFocus(): JBCheckBox = checkBox

    override fun registerFields(container: FormContainer) {
        if (placeAsField) {
            container.addField(null, checkBox, toolTipText)
        } else {
            container.addComponent(checkBox, toolTipText = toolTipText)
        }
    }

    override fun isModified(): Boolean {
        return getValue() != checkBox.isSelected
    }

    override fun reset() {
        checkBox.isSelected = unsavedDefault ?: getValue()
        // Setting the same value fires no change event, so listeners are notified explicitly.
        notifyValueChangeListeners()
    }

    override fun validate(): ValidationInfo? {
        return null
    }

    override fun save() {
        saveValue(checkBox.isSelected)
        unsavedDefault = null
    }

    private val listeners = SelectedChangeListeners()

    override fun isSelected(): Boolean {
        return checkBox.isSelected
    }

    override fun addSelectedChangeListener(listener: (selected: Boolean) -> Unit) {
        listeners.addListener(listener)
    }

    private fun notifyValueChangeListeners() {
        listeners.notify(checkBox.isSelected)
    }
}
