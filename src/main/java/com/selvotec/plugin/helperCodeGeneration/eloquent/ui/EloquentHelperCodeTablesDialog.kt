/*
 * Shows the names of the tables in a DatabaseTables object as a read-only, single-column list,
 * sorted by name, in a scrollable dialog that has only an OK button. The init() call in the
 * constructor makes DialogWrapper call createCenterPanel. That method wraps the table built by
 * createTableComponent in a scroll pane.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import java.awt.Dimension
import javax.swing.Action
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel

class EloquentHelperCodeTablesDialog(
    project: Project,
    private val tables: DatabaseTables,
) : DialogWrapper(project, false) {

    init {
        init()

        setTitle("Fetched Tables")
        rootPane.minimumSize = Dimension(400, 300)
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel()
        val layout = GroupLayout(panel)
        panel.layout = layout

        val scrollPane = JBScrollPane(createTableComponent())

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane)
        )

        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(scrollPane)
        )

        return panel
    }

    private fun createTableComponent(): JBTable {
        // This local shadows the constructor property, and the right-hand side still reads that
        // property.
        val tables = tables.getAllTables()

        val tableModel = object : DefaultTableModel() {
            // Every cell reports itself as not editable, so a double-click cannot change a name in
            // place.
            override fun isCellEditable(row: Int, column: Int): Boolean = false
        }

        tableModel.addColumn("Table Name")

        // Names sort by plain string order, which is case-sensitive: "users", "Accounts" and
        // "audits" come out as "Accounts", "audits", "users".
        tables.sortedBy { it.name.toString() }.forEach { table ->
            val row = arrayOf(table.name.toString())
            tableModel.addRow(row)
        }

        val table = JBTable(tableModel)
        table.setShowGrid(true)
        // Removing the header hides the "Table Name" title, though the model still holds that
        // column.
        table.tableHeader = null

        return table
    }

    override fun createActions(): Array<Action> {
        // Only OK is offered, so the dialog has no Cancel button.
        return arrayOf(okAction)
    }

    override fun getPreferredSize(): Dimension {
        return Dimension(500, 400)
    }

    override fun getDimensionServiceKey(): String? {
        // DialogWrapper stores the dialog's size and position under this key and restores them the
        // next time it opens.
        return "laravel-idea:helperCodeGeneration.tables"
    }

}
