/*
 * Form editor for a list of strings, shown as one line of text and edited through a
 * MultipleStringsDialog. reset pulls the list from getValue, and an edit click replaces the local
 * copy with the dialog's result. isModified compares that copy with getValue, and save hands the
 * copy to saveValue, which is the only place it is written back.
 */
package com.lorlalin.plugin_pack.container.editors.multipleStrings

import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import com.lorlalin.plugin_pack.ui.TextValidator

class StringListContainerEditor(
    private val parentContainer: FormContainer,
    private val project: Project?,
    fieldName: String,
    private val getValue: () -> List<String>,
    private val saveValue: (List<String>) -> Unit,
    private val singleTitle: String,
    private val pluralTitle: String,
    private val validator: TextValidator = NotEmptyValidator.INSTANCE,
    toolTipText: String? = null,
    vertical: Boolean = false,
    private val stringEdit: MultipleStringContainerEditor.StringEdit = MultipleStringContainerEditor.StandardStringEdit,
) : AbstractMultipleStringsEditor(fieldName, toolTipText, vertical) {
    /**
     * Local copy, which stays empty until reset loads it.
     */
    private var values: List<String> = listOf()

    override fun onEditClicked() {
        // If the dialog is cancelled, this gets the same list back, so nothing changes.
        values = MultipleStringsDialog(
            parentContainer = parentContainer,
            project = project,
            values = values,
            validator = validator,
            singleTitle = singleTitle,
            pluralTitle = pluralTitle,
            stringEdit = stringEdit,
        ).showAndGetValue()
        updateDisplay()
    }

    override fun isModified(): Boolean {
        // Compares as lists in order, so ["a","b"] against ["b","a"] counts as modified.
        return getValue() != values
    }

    override fun reset() {
        values = getValue()
        updateDisplay()
    }

    override fun save() {
        saveValue(values)
    }

    private fun updateDisplay() {
        // For example, ["x","y"] shows as "x; y", and an empty list shows empty text.
        field.text = values.joinToString("; ")
    }
}
