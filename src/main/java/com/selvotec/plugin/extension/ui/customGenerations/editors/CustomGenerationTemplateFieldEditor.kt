/*
 * Supplies a labelled combo box for choosing a custom generation's template by name, built lazily
 * from the project's file and code templates. The combo box is the only buffer between the form
 * and the generation: reset copies templateName into it, isModified compares the two, and save
 * writes the selection back.
 */
package com.selvotec.plugin.extension.ui.customGenerations.editors

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomGeneration
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel

class CustomGenerationTemplateFieldEditor(
    project: Project,
    private val generation: CustomGeneration,
) :
    ContainerEditor {
    private val label: JLabel by lazy { JLabel("Template:") }
    /**
     * Built on first use; the names list file templates first, then code templates, with
     * duplicates kept.
     */
    private val field: JComboBox<String> by lazy {
        val fileTemplateManager = FileTemplateManager.getInstance(project)
        val fileTemplates = fileTemplateManager.allTemplates
        val codeTemplates = fileTemplateManager.allCodeTemplates
        val jComboBox = JComboBox((fileTemplates + codeTemplates).map { it.name }.toTypedArray())
        // This preselection holds only until reset runs and selects the stored templateName.
        jComboBox.selectedItem = "Laravel Ideal Class"
        return@lazy jComboBox
    }

    override fun getComponents(): List<JComponent> {
        return listOf(label, field)
    }

    override fun getComponentToFocus(): JComboBox<String> {
        return field
    }

    override fun registerFields(container: FormContainer) {
        container.addField(
            label,
            field,
            "You can find and edit these templates in the Settings > Editor > File And Code Templates"
        )
    }

    override fun isModified(): Boolean {
        // A null or non-string selection is compared as null.
        return generation.templateName != (field.selectedItem as? String)
    }

    override fun reset() {
        field.selectedItem = generation.templateName
    }

    override fun validate(): ValidationInfo? {
        return null
    }

    override fun save() {
        // With no string selected, the elvis return leaves templateName unchanged.
        generation.templateName = (field.selectedItem as? String) ?: return
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }
}
