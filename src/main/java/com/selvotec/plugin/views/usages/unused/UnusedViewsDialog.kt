/*
 * Shows a modeless dialog listing views with checkboxes, and lets the user delete the checked view
 * files, add their names to the settings' ignore map, or clear that map. UnusedViewsList keeps the
 * checked state and calls updateButtons on every toggle. Each action that changes files or the
 * ignore map closes this dialog and opens a new one from UnusedViews.getUnusedViews, instead of
 * editing the current list in place.
 */
package com.selvotec.plugin.views.usages.unused

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JOptionPane
import javax.swing.JPanel

class UnusedViewsDialog(
    private val settings: LaravelIdeaSettings,
    unusedViews: Map<String, VirtualFile>,
) : DialogWrapper(settings.project, false, IdeModalityType.MODELESS) {

    /**
     * DialogWrapper saves and restores the dialog size and position under this key.
     */
    protected override fun getDimensionServiceKey(): String {
        return "selvotec/unused_views_result"
    }

    /**
     * Must stay declared above the init block, because init() builds the center panel, which reads
     * list.component.
     */
    var list: UnusedViewsList = UnusedViewsList(settings.project, unusedViews, this)

    override fun createCenterPanel(): JPanel {
        rootPane.defaultButton = buttonClose
        return panel
    }

    fun updateButtons() {
        // Delete and Ignore stay enabled only while at least one entry in the list's
        // name-to-checked map is true.
        val disabled = list.values.values.filter { it }.isEmpty()
        buttonDelete.isEnabled = !disabled
        buttonIgnore.isEnabled = !disabled
        buttonClearIgnoreList.isEnabled = !settings.state.ignoreUnusedViews.isEmpty()
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return null
    }

    /**
     * Returning null drops the standard button row; the dialog's own buttons sit in the panel's
     * south area.
     */
    protected override fun createSouthPanel(): JComponent? {
        return null
    }

    protected override fun createTitlePane(): JComponent? {
        return null
    }

    private val buttonDelete: JButton by lazy {
        JButton("Delete").apply {
            addActionListener {
                // selectedViews builds a new map on each read, so this snapshot keeps the checked
                // entries while the confirm prompt is open.
                val listForDelete = list.selectedViews
                val filesList = listForDelete.getViewsAsString()
                val result = JOptionPane.showConfirmDialog(
                    null,
                    "Delete views: $filesList?",
                    "Delete views",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                )
                // 0 is JOptionPane.OK_OPTION; Cancel or closing the prompt changes nothing.
                if (result == 0) {
                    // Deleting a VirtualFile needs write access, so all checked files are removed
                    // inside one write command.
                    runWriteCommand(settings.project, "Delete Unused View Files") {
                        listForDelete.forEach { (_, view) -> view.delete(null) }
                    }
                    refreshList()
                }
            }
        }
    }

    private val buttonIgnore: JButton by lazy {
        JButton("Ignore").apply {
            addActionListener {
                val listForDelete = list.selectedViews
                val filesList = listForDelete.getViewsAsString()
                val result = JOptionPane.showConfirmDialog(
                    null,
                    "Ignore check for views: $filesList?",
                    "Ignore views",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                )
                if (result == 0) {
                    // Only the view name is stored, with 1 as its value.
                    listForDelete.forEach { (view, _) ->
                        settings.state.ignoreUnusedViews[view] = 1
                    }
                    refreshList()
                }
            }
        }
    }

    private val buttonClearIgnoreList: JButton by lazy {
        JButton("Clear Ignore list").apply {
            addActionListener {
                // Clears without a confirmation prompt, then rebuilds the dialog from a fresh
                // scan.
                settings.state.ignoreUnusedViews.clear()
                refreshList();
            }
        }
    }

    private val buttonClose: JButton by lazy {
        JButton("Close").apply {
            addActionListener {
                close(0, true)
            }
        }
    }

    private val panel: JPanel by lazy {
        JPanel().apply {
            layout = BorderLayout()
            add(
                JBLabel("Laravel Idea couldn't find usages for these views:").apply {
                    border = BorderFactory.createEmptyBorder(0, 10, 5, 0)
                }, BorderLayout.NORTH
            )
            add(list.component, BorderLayout.CENTER)
            add(JPanel().apply {
                layout = FlowLayout(FlowLayout.LEFT)
                add(buttonDelete)
                add(buttonIgnore)
                add(buttonClearIgnoreList)
                add(buttonClose)
            }, BorderLayout.SOUTH)
            // Runs after the buttons are added, so their enabled state matches the all-unchecked
            // list and the current ignore map.
            updateButtons()
        }
    }

    /**
     * Runs after every property initializer above it; init() then calls createCenterPanel, which
     * forces the lazy panel and buttons.
     */
    init {
        init()
        rootPane.minimumSize = Dimension(400, 200)
        title = "Unused Views"
    }

    private fun refreshList() {
        // The old dialog is closed and a new one is shown with the recomputed map, rather than
        // refreshing the list component.
        this.close(0, true)
        UnusedViewsDialog(settings, UnusedViews.getUnusedViews(settings)).show()
    }

    private fun Map<String, VirtualFile?>.getViewsAsString(): String {
        // For keys "a" and "b" this gives "a,\nb", so the prompt shows one name per line.
        return entries.joinToString(separator = ",\n") { it.key }
    }
}
