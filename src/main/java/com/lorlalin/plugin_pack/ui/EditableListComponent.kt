/*
 * Shows a list of Copyable elements in a Swing list with an add/edit/remove toolbar, working on
 * copies held in elementsModel until save. reset fills a fresh model with a copy of each element
 * from getElements and binds it to the list. isModified compares the source with the model, and
 * save hands the model's contents to setElements. Adding and editing go through the Model
 * callbacks. A double-click and the toolbar edit action both replace the selected element with the
 * result of editItem.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBList
import com.intellij.util.ui.EditableModel
import com.lorlalin.plugin_pack.Copyable
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.util.Collections
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.ListSelectionModel

class EditableListComponent<T : Copyable<T>>(
    private val getElements: () -> List<T>,
    private val setElements: (List<T>) -> Unit,
    private val emptyText: String,
    private val emptyTextAddLink: String,
    private val model: Model<T>,
    private val alwaysNotEmpty: Boolean = false,
) : ContainerEditor {

    /**
     * Callbacks for adding and editing: a null from addItem cancels the add, and whatever editItem
     * returns takes the selected element's place.
     */
    interface Model<T> {
        fun addItem(): T?
        fun editItem(item: T): T
    }
    /**
     * Starts empty and is replaced on each reset, so the list shows nothing until reset has run.
     */
    private var elementsModel: DefaultListModel<T> = JBList.createDefaultListModel(listOf<T>())

    /**
     * The single JBList instance; reset swaps its model instead of creating a new list, so the
     * panel from createComponent stays valid.
     */
    private val list by lazy { JBList(elementsModel) }

    override fun registerFields(container: FormContainer) {
        container.addComponent(createComponent())
    }

    override fun getComponents(): List<JComponent> = listOf(list)

    override fun getComponentToFocus(): JBList<T> = list

    /**
     * Uses T's equals element by element, in order; copies made by reset only count as unchanged
     * if that equals compares content.
     */
    override fun isModified(): Boolean = getElements() != Collections.list(elementsModel.elements())

    override fun reset() {
        // Edits made in the UI touch these copies, not the source elements, until save is called.
        elementsModel = JBList.createDefaultListModel(getElements().map { it.createCopy() })
        list.model = elementsModel
    }

    override fun validate(): ValidationInfo? = null

    override fun save() {
        // Collections.list builds a new ArrayList, so the caller gets a snapshot that later model
        // changes don't alter.
        setElements(Collections.list(elementsModel.elements()))
    }

    private fun createComponent(): JComponent {
        list.selectionMode = ListSelectionModel.SINGLE_SELECTION
        list.selectedIndex = 0
        list.addMouseListener(object : MouseListener {
            override fun mouseClicked(e: MouseEvent) {
                // nothing is selected when the list is empty
                if (e.clickCount >= 2 && list.selectedIndex >= 0) {
                    val selectedIndex = list.selectedIndex
                    // Replacing by index fires a contents-changed event, so the list repaints the
                    // edited row.
                    elementsModel[selectedIndex] = model.editItem(elementsModel.get(list.selectedIndex))
                }
            }
            override fun mousePressed(e: MouseEvent) {}
            override fun mouseReleased(e: MouseEvent) {}
            override fun mouseEntered(e: MouseEvent) {}
            override fun mouseExited(e: MouseEvent) {}
        })
        // The toolbar's add, edit and remove buttons are wired to the actions set below, so this
        // row model only has to satisfy the decorator; reordering is reported as impossible.
        val tablePanel = ToolbarDecorator.createDecorator(list, object : EditableModel {
            override fun addRow() {}
            override fun removeRow(index: Int) {}
            override fun exchangeRows(oldIndex: Int, newIndex: Int) {}
            override fun canExchangeRows(oldIndex: Int, newIndex: Int): Boolean = false
        }).apply {
            setAddAction {
                addItem()
            }
            setEditAction {
                editCurrentGeneration()
            }
            setRemoveAction {
                removeItem()
            }
        }
        list.setEmptyText(emptyText)
        // The link in the empty-list text calls the same addItem as the toolbar's add button.
        list.emptyText.appendSecondaryText(emptyTextAddLink, SimpleTextAttributes.LINK_ATTRIBUTES) { addItem() }
        return tablePanel.createPanel()
    }

    private fun addItem() {
        val newItem = model.addItem() ?: return
        // Appends at the end and selects the new row; with 2 elements, it inserts at index 2 and
        // selects index 2.
        elementsModel.add(elementsModel.size(), newItem)
        list.selectedIndex = elementsModel.size() - 1
    }

    private fun editCurrentGeneration() {
        // Does nothing when no row is selected.
        val selectedValue = list.selectedValue ?: return
        elementsModel[list.selectedIndex] = model.editItem(selectedValue)
    }

    private fun removeItem() {
        // With alwaysNotEmpty, the last remaining element can't be removed: at size 1 this returns
        // before removing.
        if (alwaysNotEmpty && elementsModel.size() <= 1) return
        elementsModel.remove(list.selectedIndex)
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }
}
