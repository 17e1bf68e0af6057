/*
 * Binds one EditableMigrationIndex to a name field, a Unique checkbox and an IndexColumnsEditor,
 * writing each change in those widgets back into the index and then running the registered
 * listeners. edit loads an index and enables the widgets, while clear detaches the index and
 * disables them. The name is regenerated from the index when its type or columns change, but only
 * while the field still holds the last generated name, so a name the user typed is kept.
 */
package com.selvotec.plugin.generation.newModel.indexEditor.components

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.generation.newModel.indexEditor.EditableMigrationIndex
import com.selvotec.plugin.generation.newModel.models.ModelEditorIndexType
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class IndexEditPanel(fields: List<String>, preferredWidth: Int) : JPanel() {
    private val uniqueCheckbox = JBCheckBox("Unique").apply {

        addActionListener {
            // Toggling the checkbox switches the type between UNIQUE and INDEX, then may refresh
            // the generated name.
            index?.type =
                if (isSelected) ModelEditorIndexType.UNIQUE
                else ModelEditorIndexType.INDEX
            updateIndexNameField()
            fireIndexChanged()


        }
    }
    private val indexNameField = JBTextField().apply {
        emptyText.text = "Index name"
        document.addDocumentListener(object : DocumentListener {
            // All three callbacks copy the full text into the index, so typing, deleting and
            // programmatic sets such as those from updateIndexNameField all update the name.
            override fun insertUpdate(e: DocumentEvent?) {
                index?.name = this@apply.text
                fireIndexChanged()
            }

            override fun removeUpdate(e: DocumentEvent?) {
                index?.name = this@apply.text
                fireIndexChanged()
            }

            override fun changedUpdate(e: DocumentEvent?) {
                index?.name = this@apply.text
                fireIndexChanged()
            }
        })
    }
    private val indexNamePanel by lazy {
        JPanel(BorderLayout()).apply {
            add(indexNameField, BorderLayout.CENTER)
            add(uniqueCheckbox, BorderLayout.EAST)
        }
    }
    private val indexColumnsEditor: IndexColumnsEditor = IndexColumnsEditor(fields).apply {
        addColumnsChangedListener {
            val index = index ?: return@addColumnsChangedListener
            // Replaces the index columns with the editor's current list, in the editor's order.
            index.columns.clear()
            index.columns.addAll(indexColumnsEditor.getColumns())
            updateIndexNameField()
            fireIndexChanged()
        }
    }


    // Regenerates the name only while it still matches the last generated one
    private fun updateIndexNameField() {
        // A null lastIndexNameValue means no name has been generated yet. For example, if edit
        // loads a name equal to generateName(), later column or type changes rewrite it, while a
        // differing name is left as it is.
        if (lastIndexNameValue == null || indexNameField.text == lastIndexNameValue) {
            lastIndexNameValue = index?.generateName()
            indexNameField.text = index?.generateName() ?: ""
        }
    }

    private val topPanel by lazy {
        JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            add(indexNamePanel)
            add(Box.createRigidArea(Dimension(0, JBUI.scale(4))))
        }
    }

    private var index: EditableMigrationIndex? = null

    init {

        layout = BorderLayout()
        // Width is scaled for screen density, and the height keeps the current preferred height.
        preferredSize = Dimension(JBUI.scale(preferredWidth), preferredSize.height)
        add(topPanel, BorderLayout.NORTH)
        add(indexColumnsEditor, BorderLayout.CENTER)

    }

    fun clear() {
        // The index is dropped first so the resets below do not write into the index that was
        // being edited.
        index = null
        indexColumnsEditor.setColumns(listOf())
        uniqueCheckbox.isSelected = false
        indexNameField.text = ""
        indexColumnsEditor.isEnabled = false
        uniqueCheckbox.isEnabled = false
        indexNameField.isEnabled = false
    }

    private var lastIndexNameValue: String? = null

    fun edit(indexToEdit: EditableMigrationIndex) {
        index = indexToEdit

        indexColumnsEditor.setColumns(indexToEdit.columns)
        indexNameField.text = indexToEdit.name
        // Recording the generated name before updateIndexNameField lets that check compare the
        // stored name against it.
        lastIndexNameValue = indexToEdit.generateName()
        uniqueCheckbox.isSelected = indexToEdit.type == ModelEditorIndexType.UNIQUE
        uniqueCheckbox.isEnabled = true
        indexColumnsEditor.isEnabled = true
        indexNameField.isEnabled = true
        updateIndexNameField()
    }

    /**
     * Callbacks run after any change to the name, type or columns of the bound index.
     */
    private val listeners: MutableList<() -> Unit> = mutableListOf()


    fun addListener(onIndexChanged: () -> Unit) {
        listeners.add(onIndexChanged)

    }

    private fun fireIndexChanged() {
        listeners.forEach { it() }
    }
}
