/*
 * Builds the Swing content of a new-model dialog. On the left is a scrollable grid of field and
 * relation rows, and on the right is a column of simple options above a keyboard hint. Rows start
 * from the existing table's parts when one is given, otherwise from a single blank field row. Each
 * row gets this panel as its controller, so its delete and move actions call back into the methods
 * below, and every change to the row list ends in rebuildPanel. getFields merges option parts and
 * row parts into one ordered list.
 */
package com.selvotec.plugin.generation.newModel.ui.fields

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.indexEditor.IndexEditorSimpleOption
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.simpleOptions.NewModelAddFillableOption
import com.selvotec.plugin.generation.newModel.simpleOptions.NewModelIdFieldOption
import com.selvotec.plugin.generation.newModel.simpleOptions.NewModelSimpleOption
import com.selvotec.plugin.generation.newModel.simpleOptions.NewModelSoftDeletesOption
import com.selvotec.plugin.generation.newModel.simpleOptions.NewModelTimestampsOption
import com.selvotec.plugin.generation.newModel.ui.existingTable.ExistingTableDto
import com.lorlalin.plugin_pack.ui.addComponentShrink
import com.lorlalin.plugin_pack.ui.addComponentWide
import com.lorlalin.plugin_pack.ui.createGroupLayout
import com.lorlalin.plugin_pack.ui.createVerticalPanel
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.GroupLayout
import javax.swing.JButton
import javax.swing.JPanel
import kotlin.math.min

class FieldsPanel(
    private val settings: LaravelIdeaSettings,
    existingTable: ExistingTableDto?,
) : FieldPanelRowController {
    /**
     * The order of this list is kept within each group in getFields. Each option's putAfterFields
     * decides whether its parts go before or after the row parts.
     */
    private val fieldsOptions: List<NewModelSimpleOption> = listOf(
        NewModelIdFieldOption(settings, existingTable),
        NewModelTimestampsOption(settings, existingTable),
        NewModelSoftDeletesOption(settings, existingTable),
        NewModelAddFillableOption(settings),
        IndexEditorSimpleOption(settings, existingTable, FieldNamesProvider(this))
    )
    /**
     * The outer panel that callers embed; its GroupLayout is set in the second init block.
     */
    val component = JPanel()
    private val simpleOptionsPanel = createVerticalPanel(fieldsOptions.map { it.panel })
    private val panel = JPanel()
    private val tablePane = JBScrollPane(panel)

    /**
     * Borderless filler that takes the stretchable vertical space between the options column and
     * the hint label.
     */
    private val emptyPanel = JPanel().apply {
        border = BorderFactory.createEmptyBorder()
    }
    private val hintLabel = JBLabel("<html>Please use the <b>Tab</b>, <b>Shift-Tab</b>, and <b>Space</b> <br> keys to manage this window from a keyboard.<br><b>Ctrl-[</b>, <b>Ctrl-]</b> for moving rows <br><b>Ctrl-Backspace</b> to delete</html>").apply {
        border = BorderFactory.createEmptyBorder(5, 5, 2, 5)
    }

    private val allTypes = NewModelFieldType.getAllTypes(settings).toTypedArray()
    /**
     * Reuses the existing table's meta when present, otherwise creates it asynchronously. The same
     * instance is shared by initial rows and by relation rows added later.
     */
    private val meta = existingTable?.meta ?: ExistingModelsMeta.createAsync(settings)
    /**
     * List order is both the on-screen order and the order of row parts in getFields. deleteRow
     * refills it so it is not left empty.
     */
    private val rows: MutableList<FieldsPanelRow> = existingTable?.parts?.map {
        it.createRow(settings.project, allTypes, meta)
    }?.toMutableList() ?: mutableListOf(FieldsPanelFieldRow(allTypes))

    /**
     * Kotlin runs initializers in textual order, so this block must come after rows is built and
     * before any row can call back.
     */
    init {
        rows.forEach { it.controller = this }
    }

    private val addFieldButton = JButton("Add New Field").apply { addActionListener { addRow(FieldsPanelFieldRow(allTypes)) } }
    private val addRelationButton = JButton("Add New Relation").apply { addActionListener { addRow(FieldsPanelRelationRow(settings.project, meta)) } }
    private val nameLabel = JBLabel("Name")
    private val typeLabel = JBLabel("Type")
    private val nullableLabel = JBLabel("Nullable")

    /**
     * This block sits below the buttons and labels because rebuildPanel lays them out and would
     * see them as null if it ran earlier.
     */
    init {
        rebuildPanel()
        tablePane.minimumSize = Dimension(500, 300)

        val layout = component.createGroupLayout()
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addComponent(tablePane)
                .addGroup(
                    layout.createParallelGroup()
                        .addComponent(simpleOptionsPanel)
                        .addComponentShrink(emptyPanel)
                        .addComponentShrink(hintLabel)
                )
        )
        layout.setVerticalGroup(
            layout.createParallelGroup()
                .addComponent(tablePane)
                .addGroup(
                    layout.createSequentialGroup()
                        .addComponentWide(simpleOptionsPanel)
                        .addComponentWide(emptyPanel)
                        .addComponentShrink(hintLabel)
                )
        )
    }

    /**
     * Focus moves to the row that took the deleted one's place, or to the new last row. For
     * example, deleting the third of three rows gives min(2, 1) = 1, so focus goes to the second
     * row. Deleting the only row adds a blank field row and focuses it.
     */
    override fun deleteRow(row: FieldsPanelRow) {
        val rowIndex = rows.indexOf(row)
        if (rowIndex == -1) return

        removeRow(row)
        if (rows.isEmpty()) {
            rows.add(FieldsPanelFieldRow(allTypes))
        }

        val newActiveIndex = min(rowIndex, rows.size - 1)

        rebuildPanel()
        rows[newActiveIndex].firstElement?.requestFocus()
    }

    /**
     * Swaps with the previous row; the first row (index 0) and unknown rows (index -1) are
     * ignored.
     */
    override fun moveRowUp(row: FieldsPanelRow) {
        val rowIndex = rows.indexOf(row)
        if (rowIndex <= 0) return
        rows[rowIndex] = rows[rowIndex - 1]
        rows[rowIndex - 1] = row
        rebuildPanel()
    }

    /**
     * Mirrors moveRowUp and ignores unknown rows and the last row.
     */
    override fun moveRowDown(row: FieldsPanelRow) {
        val rowIndex = rows.indexOf(row)
        if (rowIndex == -1 || rowIndex == rows.size - 1) return
        rows[rowIndex] = rows[rowIndex + 1]
        rows[rowIndex + 1] = row
        rebuildPanel()
    }

    /**
     * Blank rows are dropped before adding, so repeated clicks do not pile up empty rows.
     */
    private fun addRow(row: FieldsPanelRow) {
        rows.filter { it.isEmpty() }.forEach { removeRow(it) }
        rows.add(row)
        row.controller = this
        rebuildPanel()
        row.firstElement?.requestFocusInWindow()
        // Deferred so the scroll bar maximum reflects the rebuilt layout before scrolling to the
        // bottom.
        invokeLater {
            tablePane.verticalScrollBar.value = tablePane.verticalScrollBar.maximum
        }
    }

    /**
     * rebuildPanel only lays out rows still in the list, so the removed row's components are taken
     * off the container here.
     */
    private fun removeRow(rowToDelete: FieldsPanelRow) {
        listOfNotNull(rowToDelete.firstElement, rowToDelete.secondElement, rowToDelete.thirdElement).forEach(panel::remove)
        rows.remove(rowToDelete)
    }

    /**
     * The result is option parts before the rows, then one part per row whose getField is
     * non-null, then option parts flagged putAfterFields.
     */
    fun getFields(): List<NewModelPart> {
        val beforeParts = fieldsOptions.filterNot { it.putAfterFields() }.flatMap { it.newModelParts }
        val rowParts = rows.mapNotNull { it.getField(settings) }
        val afterParts = fieldsOptions.filter { it.putAfterFields() }.flatMap { it.newModelParts }

        return beforeParts + rowParts + afterParts
    }

    /**
     * Recomputes every part on each call and keeps duplicate names as they appear.
     */
    fun getFieldNames(): List<String> = getFields().flatMap { it.fields }.map { it.name }

    /**
     * Reports only the first failing row, in list order; it returns null when every row passes.
     * Options are not checked.
     */
    fun validate(): ValidationInfo? = rows.firstNotNullOfOrNull { it.validate() }

    /**
     * True only when every row is blank.
     */
    fun isEmpty(): Boolean = rows.all { it.isEmpty() }

    /**
     * Re-creates the grid from scratch on each call. There are three columns (name, type,
     * nullable) taken from each row's first, second and third elements. The name column also holds
     * the add buttons. Vertically there is a header row, one centered group per row, then the
     * buttons. A row with a null element simply leaves that cell empty.
     */
    private fun rebuildPanel() {
        val layout = panel.createGroupLayout()
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(nameLabel)
                    .apply {
                        rows.mapNotNull { it.firstElement }.forEach { element -> addComponent(element) }
                    }
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(addFieldButton)
                        .addComponent(addRelationButton)
                    )
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(typeLabel)
                    .apply {
                        rows.mapNotNull { it.secondElement }.forEach { element -> addComponent(element) }
                    }
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(nullableLabel)
                    .apply {
                        rows.mapNotNull { it.thirdElement }.forEach { element -> addComponent(element) }
                    }
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER))
        )
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(nameLabel)
                    .addComponent(typeLabel)
                    .addComponent(nullableLabel)
                )
                .apply {
                    // Each row's elements share one parallel group, so they stay on the same line
                    // even when some are null.
                    rows.forEach { row ->
                        val rowGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        row.firstElement?.also { field -> rowGroup.addComponentShrink(field) }
                        row.secondElement?.also { field -> rowGroup.addComponentShrink(field) }
                        row.thirdElement?.also { field -> rowGroup.addComponentShrink(field) }
                        addGroup(rowGroup)
                    }
                }
                .addGroup(layout.createParallelGroup()
                    .addComponent(addFieldButton)
                    .addComponent(addRelationButton)
                )
        )
    }
}
