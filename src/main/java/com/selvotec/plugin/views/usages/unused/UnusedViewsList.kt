/*
 * Keeps the checked state of each listed view and builds the scrollable form that shows them. Each
 * row pairs a checkbox with a link. The checkbox writes into values through changeSelected, which
 * then asks the dialog to update its buttons. The link opens the view's file in the editor.
 * selectedViews matches values against the original map to give the dialog the checked
 * name-to-file pairs.
 */
package com.selvotec.plugin.views.usages.unused

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBScrollPane
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ReadOnlyContainerEditor
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.ScrollPaneConstants

class UnusedViewsList(
    private val project: Project,
    private val unusedViews: Map<String, VirtualFile>,
    private val dialog: UnusedViewsDialog,
) {
    /**
     * Keyed by view name; every entry starts unchecked.
     */
    val values = unusedViews.entries.map { it.key to false }.toMap().toMutableMap()


    val selectedViews: Map<String, VirtualFile>
        get() {
            val result = mutableMapOf<String, VirtualFile>()
            // Walks the original map so each result entry keeps its file; a name that is absent
            // from values counts as unchecked.
            unusedViews.forEach { (index, value) ->
                if (values[index] == true) {
                    result[index] = value
                }
            }
            return result
        }

    private fun changeSelected(name: String, value: Boolean) {
        values[name] = value
        // Keeps the dialog's Delete and Ignore buttons in step with the new state.
        dialog.updateButtons()
    }

    private class UnusedViewEditor(
        private val project: Project,
        private val viewName: String,
        private val file: VirtualFile,
        private val list: UnusedViewsList,
    ) : ReadOnlyContainerEditor() {
        private val checkbox by lazy {
            val box = JBCheckBox(" ")
            box.addActionListener {
                // Passes the box's state after the click, keyed by this row's view name.
                list.changeSelected(viewName, box.isSelected)
            }
            return@lazy box
        }

        private val label by lazy {
            return@lazy ActionLink(viewName) {
                // Opens the view file and gives its editor focus.
                FileEditorManager.getInstance(project).openFile(file, true)
            }
        }

        override fun registerFields(container: FormContainer) {
            container.addField(checkbox, label)
        }

        override fun getComponentToFocus(): JBCheckBox {
            return checkbox
        }

        override fun getComponents(): List<JComponent> {
            return listOf(label, checkbox)
        }
    }

    val component by lazy {
        // Creates one editor per view, and each editor registers its row. After that, the editors
        // are reachable only through their listeners.
        return@lazy createFormContainer { it.border = BorderFactory.createEmptyBorder() }.let { container ->
            unusedViews.map { UnusedViewEditor(project, it.key, it.value, this) }.forEach {
                it.registerFields(container)
            }
            return@let JBScrollPane(container.panel).apply {
                // Rows scroll only vertically, with a preferred height of 300 pixels.
                horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                preferredSize = Dimension(0, 300)
                border = BorderFactory.createEmptyBorder()
            }
        }
    }
}
