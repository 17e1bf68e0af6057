/*
 * Edits an ordered list of field names for an index, using a single-column table whose rows are
 * the entries of columns. Rows are added from the fields not yet used, either directly or through
 * a chooser popup, and are changed in place through a combo box limited to unused fields. Toolbar
 * buttons remove the selected row or move it up and down. Each user edit changes columns, notifies
 * the table model and then runs the registered listeners, while setColumns replaces the whole list
 * without notifying them.
 */
package com.selvotec.plugin.generation.newModel.indexEditor.components

import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.ComboBoxCellEditor
import com.intellij.util.ui.JBUI
import com.lorlalin.plugin_pack.ui.PopupHelper
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.ListSelectionModel
import javax.swing.table.AbstractTableModel
import javax.swing.table.DefaultTableCellRenderer

class IndexColumnsEditor(private val fields: List<String>) : JPanel() {
    /**
     * Current index columns in order; the table model reads its rows from this list, and
     * getColumns hands out this same list.
     */
    private val columns: MutableList<String> = mutableListOf()

    private val fieldsTableModel = object : AbstractTableModel() {

        override fun getRowCount(): Int {
            return columns.size
        }

        override fun getColumnCount(): Int {
            return 1
        }

        override fun getColumnName(columnIndex: Int): String {
            return "Field"
        }

        override fun getColumnClass(columnIndex: Int): Class<*> {
            return String::class.java
        }

        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
            return rowIndex < fields.size
        }


        override fun getValueAt(rowIndex: Int, columnIndex: Int): String {
            return columns[rowIndex]
        }


        override fun setValueAt(aValue: Any?, rowIndex: Int, columnIndex: Int) {
            // Null or blank input is ignored: the cell is only redrawn so it shows the previous
            // name again, and no listeners run.
            val value = aValue?.toString()?.trim() ?: ""
            if (rowIndex < 0 || rowIndex >= columns.size) {
                return
            }
            if (value.isEmpty()) {
                fireTableCellUpdated(rowIndex, columnIndex)
                return
            }
            columns[rowIndex] = value
            fireTableCellUpdated(rowIndex, columnIndex)
            fireColumnsChanged()
        }

    }
    private val jTable: JBTable = JBTable(fieldsTableModel).apply {
        setShowGrid(false)
        selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
        emptyText.text = "No fields"
        rowHeight = JBUI.scale(24)

        columnModel.getColumn(0).cellEditor = object : ComboBoxCellEditor() {
            // Offers only fields not already used by other rows
            override fun getComboBoxItems(): List<String> {
                // Values from every row except the one being edited are excluded, so the row's
                // current value stays on offer; e.g. fields [a, b, c] and columns [a, b], while
                // editing row 1, give [b, c].
                val selectedRow = editingRow
                val usedFields = columns
                    .filterIndexed { index, _ -> index != selectedRow }
                    .toSet()

                return fields.filter { it !in usedFields }
            }

            override fun isComboboxEditable(): Boolean = false
        }
        columnModel.getColumn(0).cellRenderer = object : DefaultTableCellRenderer() {
            override fun setValue(value: Any?) {
                text = value?.toString() ?: ""
            }
        }

    }

    private val tableWithToolbar = ToolbarDecorator.createDecorator(jTable).apply {
        setAddAction { addFieldAction(it.preferredPopupPoint) }
        setRemoveAction {
            // Ends any open edit first so the removal acts on the committed value.
            if (jTable.isEditing) {
                jTable.cellEditor.stopCellEditing()
            }
            val selectionIndex = jTable.selectedRow
            if (selectionIndex !in columns.indices) {
                return@setRemoveAction
            }
            columns.removeAt(selectionIndex)
            fieldsTableModel.fireTableRowsDeleted(selectionIndex, selectionIndex)
            fireColumnsChanged()

            // Selection stays at the same position, or moves to the new last row when the removed
            // row was the last one.
            val newSelectionIndex = selectionIndex.coerceAtMost(columns.size - 1)
            jTable.selectionModel.setSelectionInterval(newSelectionIndex, newSelectionIndex)

        }
        setMoveUpAction { moveSelected(-1) }
        setMoveDownAction { moveSelected(1) }
        // The add button is enabled only while some field is still unused and the panel itself is
        // enabled.
        setAddActionUpdater { columns.size < fields.size && isEnabled }
    }


    init {
        layout = BorderLayout()
        add(tableWithToolbar.createPanel(), BorderLayout.CENTER)
    }

    /**
     * Copies the given names and refreshes the table; no columns-changed listeners run.
     */
    fun setColumns(list: List<String>) {
        columns.clear()
        columns.addAll(list)
        fieldsTableModel.fireTableDataChanged()
        jTable.repaint()
    }

    fun getColumns(): List<String> {
        return columns
    }

    /**
     * Appends the name, selects the new last row and opens its combo editor so the user can switch
     * the field at once.
     */
    private fun addNewField(fieldName: String) {
        val insertAt = columns.size
        columns.add(insertAt, fieldName)
        fieldsTableModel.fireTableRowsInserted(insertAt, insertAt)

        jTable.selectionModel.setSelectionInterval(insertAt, insertAt)
        jTable.editCellAt(insertAt, 0)
        jTable.requestFocusInWindow()
        fireColumnsChanged()
    }

    private fun addFieldAction(point: RelativePoint) {
        // Committing a pending edit before columns is read keeps the set of unused fields current.
        if (jTable.isEditing) {
            jTable.cellEditor.stopCellEditing()
        }
        if (columns.size >= fields.size) return


        val usedFields = columns.toSet()
        val fieldsLeft = fields.filterNot { it in usedFields }

        if (fieldsLeft.isEmpty()) return

        when {
            // With one unused field it is added directly; otherwise the remaining names go to the
            // chooser, which is given addNewField for the picked name.
            fieldsLeft.size == 1 -> addNewField(fieldsLeft.first())
            else -> PopupHelper.showChooser(
                "Choose Field",
                fieldsLeft,
                point,
                this::addNewField
            )
        }
    }

    /**
     * Callbacks run in registration order after each add, remove, in-place change and move.
     */
    private val listeners: MutableList<() -> Unit> = mutableListOf()


    fun addColumnsChangedListener(onColumnsChanged: () -> Unit) {
        listeners.add(onColumnsChanged)

    }

    private fun fireColumnsChanged() {
        listeners.forEach { it() }
    }

    private fun moveSelected(moveCount: Int) {

        val selectedIndex = jTable.selectedRow

        if (selectedIndex < 0) return

        // A move past either end is refused; moveCount is -1 for up and 1 for down.
        if (selectedIndex + moveCount !in columns.indices) return

        val index = selectedIndex + moveCount
        // Moves by removing and reinserting; e.g. [a, b, c] with row 2 selected and moveCount -1
        // becomes [a, c, b], and the selection follows to row 1.
        val movedIndex = columns.removeAt(selectedIndex)
        columns.add(index, movedIndex)
        fieldsTableModel.fireTableRowsUpdated(index, index)
        jTable.selectionModel.setSelectionInterval(index, index)
        fireColumnsChanged()
    }
}
