/*
 * Binds one code-generation option to a labelled text field on a settings form. reset fills the
 * field from the option's current value, isModified compares the two, and save writes the text
 * back through the option, so the settings object passed in holds the only stored copy.
 */
package com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import javax.swing.JComponent
import javax.swing.JLabel

internal class OptionCodeContainerEditor(private val settings: LaravelIdeaSettings, private val option: CodeGenerationOption, labelCaption: String) : ContainerEditor {
    private val label: JLabel by lazy { JLabel(labelCaption) }
    private val field: JBTextField by lazy { JBTextField("") }

    override fun registerFields(container: FormContainer) {
        container.addField(label, field)
    }

    override fun getComponents(): List<JComponent> {
        return listOf(label, field)
    }

    override fun getComponentToFocus(): JBTextField {
        return field
    }

    /**
     * Any text is accepted here, including an empty one.
     */
    override fun validate(): ValidationInfo? {
        return null
    }

    override fun isModified(): Boolean {
        // The raw text is compared exactly, so added spaces alone count as a change.
        return option.getCurrentValue(settings) != field.text
    }

    override fun reset() {
        field.text = option.getCurrentValue(settings)
    }

    override fun save() {
        option.saveValue(settings, field.text)
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
    }
}
