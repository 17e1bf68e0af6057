package com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration

import com.intellij.util.ui.JBUI
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ReadOnlyContainerEditor
import com.lorlalin.plugin_pack.nullize

import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Read-only editor that shows the name of the template used for the generated file.
 *
 * @property generationSettings The code generation settings that provide the template name.
 */
class GenerationTemplateContainerEditor(
    private val generationSettings: CodeGenerationSettings,
) : ReadOnlyContainerEditor() {

    private val label: JLabel? by lazy {
        // When nullize yields null for the template name, no label is built.
        generationSettings.templateName.nullize()?.let {
            JLabel("Template:")
        }
    }

    private val field: JLabel? by lazy {
        generationSettings.templateName.nullize()?.let {
            JLabel(it).apply {
                border = JBUI.Borders.empty(4)
            }
        }
    }

    /**
     * Registers the fields of this editor within the given [FormContainer].
     *
     * @param container The container to register the fields within.
     */
    override fun registerFields(container: FormContainer) {
        // Local copies are needed because lazy delegated properties cannot be smart-cast to
        // non-null.
        val label = label
        val field = field
        // Both components come from the same nullize check, so they are either both present or
        // both absent.
        if (label != null && field != null) {
            container.addField(
                label, field,
                "You can find and edit these templates in the Settings > Editor > File And Code Templates"
            )
        }
    }

    /**
     * Returns a list of components to be managed by this editor.
     *
     * @return A list of non-null components to be managed.
     */
    override fun getComponents(): List<JComponent> {
        // With no template name this returns an empty list.
        return listOfNotNull(label, field)
    }

    /**
     * Returns the component that should receive focus when this editor is displayed.
     *
     * @return The component to be focused.
     */
    override fun getComponentToFocus(): JLabel? {
        // Without a template name there is no component to focus, and null is returned.
        return field
    }
}
