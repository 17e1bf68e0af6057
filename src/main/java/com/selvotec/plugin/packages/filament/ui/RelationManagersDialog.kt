/*
 * Shows a modal dialog listing relation names as checkboxes, all unchecked at first, and returns
 * the names the user ticked. The constructor builds one editor per relation first. The init block
 * then sets up the base dialog, which asks for the center panel, so the container and scroll pane
 * are built lazily at that point. showAndGetRelations skips the dialog for an empty list, returns
 * null on cancel, and otherwise keeps the input order.
 */
package com.selvotec.plugin.packages.filament.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBScrollPane
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor
import com.lorlalin.plugin_pack.container.editors.ReadOnlyContainerEditor
import com.lorlalin.plugin_pack.ui.createVerticalPanel

import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

class RelationManagersDialog(val project: Project, private val relations: List<String>) :
    PositionAndWidthBasedDialog(project, "filament_relation_managers") {

    /**
     * Must be initialized before the init block below, since building the panel reads this list;
     * declaration order guarantees that.
     */
    private val relationEditors = relations.map { RelationNameEditor(it) }

    private val container: FormContainer by lazy {
        createFormContainer().apply {
            add(OnlyLabelEditor("Choose relations to generate relation managers:"))
            addAll(relationEditors)
        }
    }

    private val panel: JPanel by lazy {
        val scrollPane = JBScrollPane(container.panel).apply {
            this.border = BorderFactory.createEmptyBorder()
        }
        createVerticalPanel(scrollPane)
    }

    init {
        // Runs before the title is set and pack sizes the window to the lazily built panel.
        init()
        title = "Relation Managers"
        pack()
    }

    override fun createCenterPanel(): JPanel {
        return panel
    }

    override fun doValidate(): ValidationInfo? {
        return container.validate()
    }

    fun showAndGetRelations(): List<String>? {
        // An empty list rather than null, so no relations can be told apart from a cancelled
        // dialog.
        if (relations.isEmpty())
            return listOf()

        if (!showAndGet()) {
            return null
        }
        // For example, relations ["posts", "tags"] with only tags ticked returns ["tags"].
        return relationEditors.filter { it.checkBox.isSelected }.map { it.relation }
    }

    private class RelationNameEditor(val relation: String): ReadOnlyContainerEditor() {
        val checkBox = JBCheckBox(relation, false)
        override fun registerFields(container: FormContainer) {
            container.addComponent(checkBox)
        }

        override fun getComponents(): List<JComponent> = listOf(checkBox)

        override fun getComponentToFocus(): JBCheckBox {
            return checkBox
        }

        override fun validate(): ValidationInfo? {
            return null
        }

    }
}
