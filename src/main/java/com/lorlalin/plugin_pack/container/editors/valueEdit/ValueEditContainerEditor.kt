/*
 * Binds one externally stored value to one input component and puts it through the ContainerEditor
 * lifecycle. getValue and saveValue reach the stored setting, and Field wraps the Swing component
 * that holds the edited value. reset copies the stored value into the field, save copies the field
 * back, and isModified compares the two with the supplied comparer. validate checks the field's
 * current value. registerFields places the label and component in a FormContainer, either as one
 * labeled row with an optional tooltip or as two stacked rows.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.strings.decapitalize
import javax.swing.JComponent

class ValueEditContainerEditor<T>(
    private val fieldName: String,
    private val getValue: () -> T,
    private val saveValue: (T) -> Unit,
    private val field: Field<T>,
    private val validator: ValueEditValidator<T>,
    private val toolTipText: String? = null,
    private val isModifiedComparer: (fieldValue: T, componentValue: T) -> Boolean = { t, otherValue -> t != otherValue },
    private val vertical: Boolean = false,
    private val isEnabled: Boolean = true
): ContainerEditor {
    // Created on first use; the field name gets a trailing colon, so "Path" becomes "Path:".
    private val label: JBLabel by lazy {
        JBLabel("$fieldName:")
    }

    override fun registerFields(container: FormContainer) {
        // The enabled flag is applied to the component only here, at registration.
        field.getComponent().isEnabled = isEnabled
        if (vertical) {
            container.addComponent(label)
            // In vertical mode toolTipText is not passed to the container, so no help label
            // appears.
            container.addComponent(field.getComponent(), true)
        }
        else container.addField(label, field.getComponent(), toolTipText)
    }

    override fun getComponents(): List<JComponent> = listOf(label, field.getComponent())

    override fun isModified(): Boolean {
        // The stored value is the first argument and the field value the second, which a custom
        // comparer must respect.
        return isModifiedComparer(getValue(), field.getValue())
    }

    override fun reset() {
        field.setValue(getValue())
    }

    override fun validate(): ValidationInfo? {
        // The validator gets the field name decapitalized for use inside its message. A non-null
        // message becomes a ValidationInfo tied to the component, and a null result means the
        // value passed.
        return validator.validate(this.field.getValue(), decapitalize(fieldName))?.let { ValidationInfo(it, field.getComponent()) }
    }

    override fun save() {
        saveValue(field.getValue())
    }

    var fieldValue: T
        get() = this.field.getValue()
        set(value) { this.field.setValue(value) }

    // Adapter between a Swing component and its typed value; every read and write the editor makes
    // goes through it.
    interface Field<T> {
        fun getComponent(): JComponent
        fun getValue(): T
        fun setValue(value: T)
    }

    override fun getComponentToFocus(): JComponent {
        return field.getComponent()
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }
}
