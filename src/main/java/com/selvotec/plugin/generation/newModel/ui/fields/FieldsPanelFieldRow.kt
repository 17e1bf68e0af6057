/*
 * Defines one editable model field row: a name text field, a type combo box and a nullable
 * checkbox, exposed as the row's three elements. getField turns the row into a NewModelFieldPart,
 * or into null when the trimmed name is empty. validate checks only the name. The three controls
 * share one RowControlKeyListener, attached in init.
 */
package com.selvotec.plugin.generation.newModel.ui.fields

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.common.isOptionalCorrectClassName
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.NewModelField
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.generation.newModel.models.parts.NewModelFieldPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart

class FieldsPanelFieldRow(allTypes: Array<NewModelFieldType>) : FieldsPanelRow() {
    companion object {
        /**
         * If the saved type is not among the offered types, it is put first in the combo list so
         * that selecting it still works. For example, types [A, B] with type C give [C, A, B].
         */
        fun createExisting(
            name: String,
            type: NewModelFieldType,
            nullable: Boolean,
            types: Array<NewModelFieldType>
        ) = FieldsPanelFieldRow(if (type in types) types else (listOf(type) + types).toTypedArray()).apply {
            nameField.text = name
            typeComboBox.selectedItem = type
            nullableCheckBox.isSelected = nullable
        }
    }

    private val nameField by lazy { JBTextField("") }

    private val typeComboBox by lazy { ComboBox(allTypes) }

    private val nullableCheckBox by lazy { JBCheckBox("", false) }

    override val firstElement get() = nameField

    override val secondElement get() = typeComboBox

    override val thirdElement get() = nullableCheckBox

    override fun getField(settings: LaravelIdeaSettings): NewModelPart? {
        val name = getFieldName() ?: return null
        val type = typeComboBox.selectedItem as NewModelFieldType
        val nullable = nullableCheckBox.isSelected
        return NewModelFieldPart(NewModelField(name, type, nullable))
    }

    override fun getFieldName(): String? {
        val name = nameField.text.trim()
        return name.ifEmpty { null }
    }

    override fun validate(): ValidationInfo? {
        if (!nameField.text.isOptionalCorrectClassName) {
            return ValidationInfo("Wrong field name", nameField)
        }
        return null
    }

    /**
     * This checks the raw text, so a name made only of spaces counts as not empty here, although
     * getField returns null for it.
     */
    override fun isEmpty(): Boolean {
        return nameField.text.isEmpty()
    }

    init {
        val listener = RowControlKeyListener(this)
        nameField.addKeyListener(listener)
        typeComboBox.addKeyListener(listener)
        nullableCheckBox.addKeyListener(listener)
    }
}
