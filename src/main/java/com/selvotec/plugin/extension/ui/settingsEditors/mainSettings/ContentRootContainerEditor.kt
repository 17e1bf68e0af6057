/*
 * Lets the user pick one of the project's content root paths and stores the choice in personal
 * settings. reset fills a combo box with the root paths, or hides the label and the box when the
 * project has at most one root. While the box is hidden, isModified reports no change and save
 * writes nothing, so the stored value stays as it was.
 */
package com.selvotec.plugin.extension.ui.settingsEditors.mainSettings

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.helpers.getContentRoots
import com.selvotec.plugin.extension.settings.LaravelIdeaPersonalSettingsState
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel

class ContentRootContainerEditor(private val project: Project, private val personalSettings: LaravelIdeaPersonalSettingsState) : ContainerEditor {
    private val label: JLabel by lazy { JLabel("Content root:") }
    private val field: JComboBox<String> by lazy { JComboBox<String>() }

    override fun registerFields(container: FormContainer) {
        container.addField(label, field)
    }

    override fun getComponents(): List<JComponent> {
        return listOf(label, field)
    }

    override fun getComponentToFocus(): JComboBox<String> {
        return field
    }

    override fun isModified(): Boolean {
        // A hidden box never reports a change, even if the stored root differs from its selection.
        return field.isVisible && field.selectedItem != personalSettings.lastContentRoot
    }

    override fun reset() {
        val contentRoots = project.getContentRoots()

        if (contentRoots.size <= 1) {
            label.isVisible = false
            field.isVisible = false

            return
        }

        contentRoots.forEach {
            field.addItem(it.path)
        }

        // With no stored root, the box keeps whatever selection it already has.
        if (personalSettings.lastContentRoot != null) {
            field.selectedItem = personalSettings.lastContentRoot
        }
    }

    override fun validate(): ValidationInfo? {
        return null
    }

    override fun save() {
        if (!field.isVisible) return

        // A selection that is not a String is stored as null instead of throwing.
        personalSettings.lastContentRoot = field.selectedItem as? String
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }
}
