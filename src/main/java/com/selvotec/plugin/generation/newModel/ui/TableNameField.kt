/*
 * Holds the table-name text field of the new-model form. Until the user types their own name, the
 * field follows the model name and is filled with the name derived from it. An empty field falls
 * back to the derived name when read.
 */
package com.selvotec.plugin.generation.newModel.ui

import com.selvotec.plugin.common.getEloquentTableNameFromFqn
import com.selvotec.plugin.generation.newModel.ui.existingTable.ExistingTableDto
import com.lorlalin.plugin_pack.nullize

import javax.swing.JTextField

class TableNameField(existingTableDto: ExistingTableDto?) {
    /**
     * The last value auto-filled by afterModelNameChange, used to tell a generated name from one
     * the user typed.
     */
    private var lastAssignedValue: String = ""
    val textField: JTextField by lazy {
        JTextField(existingTableDto?.tableName ?: "")
    }

    fun getTableName(modelName: String): String {
        return this@TableNameField.textField.text.trim().nullize() ?: getNewTableName(modelName)
    }

    fun afterModelNameChange(modelName: String) {
        // A blank field, or one still holding the last generated value, is overwritten. A
        // non-blank value that differs from the last generated one counts as user input and is
        // kept.
        if (textField.text.trim().isNotEmpty() && textField.text != lastAssignedValue) return
        getNewTableName(modelName).also {
            this.textField.text = it
            this.lastAssignedValue = it
        }
    }

    private fun getNewTableName(modelName: String): String {
        return modelName.getEloquentTableNameFromFqn()
    }

    /**
     * True only when the field holds a non-blank value that differs from the derived name. A blank
     * field reads back as the derived name, so it compares equal and gives false.
     */
    fun isNonStandardTableName(modelName: String): Boolean {
        return getNewTableName(modelName) != getTableName(modelName)
    }
}
