/*
 * Edits one stored string that holds several entries, shown in the read-only field of the base
 * editor. Clicking Edit opens MultipleStringsDialog seeded with the field text split by
 * toListByDelimiter, and the dialog result, joined with ";", replaces the field text. reset and
 * save move the raw text between the field and the getValue and saveValue callbacks. isModified
 * compares stored and shown values as sets or as lists depending on autoSorted. StringEdit lets a
 * caller change how a single entry is edited; StandardStringEdit is the default.
 */
package com.lorlalin.plugin_pack.container.editors.multipleStrings

import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.strings.toListByDelimiter
import com.lorlalin.plugin_pack.strings.toSetByDelimiter
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import com.lorlalin.plugin_pack.ui.StringEditDialog
import com.lorlalin.plugin_pack.ui.TextValidator

class MultipleStringContainerEditor(
    private val parentContainer: FormContainer,
    private val project: Project?,
    fieldName: String,
    private val getValue: () -> String,
    private val saveValue: (String) -> Unit,
    private val singleTitle: String,
    private val pluralTitle: String,
    private val autoSorted: Boolean,
    private val validator: TextValidator = NotEmptyValidator.INSTANCE,
    toolTipText: String? = null,
    vertical: Boolean = false,
    private val stringEdit: StringEdit = StandardStringEdit
): AbstractMultipleStringsEditor(fieldName, toolTipText, vertical) {

    override fun onEditClicked() {
        // The result of showAndGetValue always overwrites the field text, and the field is not
        // written back to storage until save runs.
        field.text = MultipleStringsDialog(
            parentContainer = parentContainer,
            project = project,
            values = field.text.toListByDelimiter(),
            validator = validator,
            singleTitle = singleTitle,
            pluralTitle = pluralTitle,
            stringEdit = stringEdit
        ).showAndGetValue().joinToString(";")
    }

    override fun isModified(): Boolean {
        // Auto-sorted values are compared regardless of order
        return if (autoSorted) {
            // Same entries in another order count as unchanged here, and set equality also ignores
            // duplicates; the list branch below treats a reorder as a modification.
            getValue().toSetByDelimiter() != field.text.toSetByDelimiter()
        } else {
            getValue().toListByDelimiter() != field.text.toListByDelimiter()
        }
    }

    override fun reset() {
        // The stored string is copied unchanged, without being split or re-joined.
        field.text = getValue()
    }

    override fun save() {
        // The field text is saved as-is, with no validation at this level.
        saveValue(field.text)
    }

    object StandardStringEdit: StringEdit {
        /**
         * Returns whatever StringEditDialog.showAndGetValue yields; the interface allows that to
         * be null.
         */
        override fun edit(value: String, project: Project?, validator: TextValidator, title: String): String? {
            return StringEditDialog(project, validator, title).showAndGetValue(value)
        }
    }

    interface StringEdit {
        fun edit(value: String, project: Project?, validator: TextValidator, title: String): String?
    }
}
