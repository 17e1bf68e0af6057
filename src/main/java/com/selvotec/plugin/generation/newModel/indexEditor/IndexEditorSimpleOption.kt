/*
 * Turns an existing table's non-primary indices into an editable list, lets the user change that
 * list in a modal dialog, and hands the result to model generation as one indices part. The
 * dialog's list holds the same EditableMigrationIndex objects as the option. Edits to a name, kind
 * or columns therefore take effect at once. Additions and removals reach the option's list only
 * when the dialog is closed with OK and saveIndices runs.
 */
package com.selvotec.plugin.generation.newModel.indexEditor

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBList
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.indexEditor.components.IndexEditPanel
import com.selvotec.plugin.generation.newModel.models.ModelEditorIndexType
import com.selvotec.plugin.generation.newModel.models.parts.NewModelIndicesPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.simpleOptions.NewModelSimpleOption
import com.selvotec.plugin.generation.newModel.ui.existingTable.ExistingTableDto
import java.awt.BorderLayout
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

// The "indices" option of the new model dialog: its button opens an editor of the table's indices
class IndexEditorSimpleOption(
    settings: LaravelIdeaSettings,
    existingTable: ExistingTableDto?,
    private val fieldNames: () -> List<String>,
) : NewModelSimpleOption(
    settings,
    "indices",
    "indices",
    checkedByDefault = true,
    overriddenCheckedValue = existingTable?.let { true },
) {
    // Primary keys are filtered out, so only secondary indices are edited and generated. Without
    // an existing table the list starts empty.
    private val indices: MutableList<EditableMigrationIndex> = existingTable?.tableIndices.orEmpty()
        .filterNot { it.isPrimary }
        .map { EditableMigrationIndex.from(it) }
        .toMutableList()

    private val editButton: JButton by lazy {
        // Each click builds a fresh dialog from the current list. Cancel drops entries added or
        // removed in it.
        JButton("Edit indices...").apply { addActionListener { IndicesDialog().apply { if (showAndGet()) saveIndices() } } }
    }

    override val panel: JPanel get() = super.panel.also { it.add(editButton, BorderLayout.EAST) }

    // Entries still without columns stay in the editor but are skipped here. An unselected option
    // contributes no parts.
    override fun getInnerNewModelParts(selected: Boolean): List<NewModelPart> =
        if (selected) listOf(NewModelIndicesPart(indices.filter { it.columns.isNotEmpty() }.map { it.toMigrationIndex() }))
        else listOf()

    private inner class IndicesDialog : DialogWrapper(settings.project) {
        // Holds the same objects as indices, not copies, which is why in-place edits survive
        // Cancel.
        private val listModel = DefaultListModel<EditableMigrationIndex>().apply { indices.forEach { addElement(it) } }
        private val list = JBList(listModel)
        // fieldNames is read once, when the dialog is built, so the column choices are the model's
        // fields at that moment.
        private val editPanel = IndexEditPanel(fieldNames(), 300)

        init {
            title = "Indices"
            // DialogWrapper.init() builds the UI and calls createCenterPanel. The fields above are
            // initialized first because they are declared before this block.
            init()
        }

        override fun createCenterPanel(): JComponent {
            editPanel.clear()
            // Edits change the selected object in place, so the list is repainted to refresh its
            // toString label.
            editPanel.addListener { list.repaint() }
            list.addListSelectionListener {
                val index = list.selectedValue
                if (index != null) editPanel.edit(index) else editPanel.clear()
            }
            val decorator = ToolbarDecorator.createDecorator(list)
                .setAddAction {
                    // A new entry is a plain INDEX with no columns. Its generated name is then
                    // just the type's migration method name in lowercase.
                    listModel.addElement(EditableMigrationIndex("", ModelEditorIndexType.INDEX, mutableListOf()).apply { name = generateName() })
                    // Selecting the new last row fires the selection listener, which opens the
                    // entry in the edit panel.
                    list.selectedIndex = listModel.size() - 1
                }
                .setRemoveAction {
                    val selected = list.selectedIndex
                    // Removes the entry only from the dialog's model. The option's list changes on
                    // OK.
                    if (selected >= 0) listModel.remove(selected)
                }
            return JPanel(BorderLayout()).apply {
                add(decorator.createPanel(), BorderLayout.WEST)
                add(editPanel, BorderLayout.CENTER)
            }
        }

        fun saveIndices() {
            // The option's list is replaced wholesale, taking both the order and the contents of
            // the dialog list.
            indices.clear()
            indices.addAll(listModel.elements().toList())
        }
    }
}
