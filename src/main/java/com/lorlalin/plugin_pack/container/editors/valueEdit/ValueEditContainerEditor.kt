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
    private val label: JBLabel by lazy {
        JBLabel("$fieldName:")
    }

    override fun registerFields(container: FormContainer) {
        field.component.isEnabled = isEnabled
        if (vertical) {
            container.addComponent(label)
            container.addComponent(field.component, true)
        }
        else container.addField(label, field.component, toolTipText)
    }

    override val components: List<JComponent>
        get() = listOf(label, field.component)

    override fun isModified(): Boolean {
        return isModifiedComparer(getValue(), field.value)
    }

    override fun reset() {
        field.value = getValue()
    }

    override fun validate(): ValidationInfo? {
        return validator.validate(this.field.value, decapitalize(fieldName))?.let { ValidationInfo(it, field.component) }
    }

    override fun save() {
        saveValue(field.value)
    }

    var fieldValue: T
        get() = field.value
        set(value) { field.value = value }

    interface Field<T> {
        val component: JComponent
        var value: T
    }

    override fun getComponentToFocus(): JComponent {
        return field.component
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }
}
