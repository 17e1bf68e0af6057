/*
 * Contract for deleting a given panel row or moving it up or down.
 */
package com.selvotec.plugin.generation.newModel.ui.fields

interface FieldPanelRowController {
    fun deleteRow(row: FieldsPanelRow)
    fun moveRowUp(row: FieldsPanelRow)
    fun moveRowDown(row: FieldsPanelRow)
}
