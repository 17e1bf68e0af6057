package com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.common.isOptionalCorrectFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor

import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Класс-редактор для настройки базового класса в контексте генерации кода.
 *
 * @property settings The Laravel idea settings.
 * @property generationSettings The code generation settings.
 */
class GenerationBaseClassContainerEditor(
    private val settings: LaravelIdeaSettings,
    private val generationSettings: CodeGenerationSettings,
) : ContainerEditor {

    private val label: JLabel by lazy {
        JLabel("Base class:")
    }

    /**
     * The field starts empty and gets its text only from reset().
     */
    private val field: JBTextField by lazy {
        JBTextField()
    }

    /**
     * Registers the fields of this editor within the given [FormContainer].
     *
     * @param container The container to register the fields within.
     */
    override fun registerFields(container: FormContainer) {
        container.addField(label, field)
    }

    /**
     * Returns a list of components to be managed by this editor.
     *
     * @return A list of components to be managed.
     */
    override fun getComponents(): List<JComponent> {
        return listOf(label, field)
    }

    /**
     * Returns the component that should receive focus when this editor is displayed.
     *
     * @return The component to be focused.
     */
    override fun getComponentToFocus(): JBTextField {
        return field
    }

    /**
     * Checks if the field has been modified from its original value.
     *
     * @return `true` if the field has been modified; `false` otherwise.
     */
    override fun isModified(): Boolean {
        // The comparison is exact, so added whitespace counts as a change.
        return field.text != generationSettings.baseClass.get(settings)
    }

    /**
     * Resets the editor to its initial state based on the current property value.
     */
    override fun reset() {
        field.text = generationSettings.baseClass.get(settings)
    }

    /**
     * Validates the field value to ensure it is a correct fully qualified name (FQN).
     *
     * @return A `ValidationInfo` object if validation fails; `null` otherwise.
     */
    override fun validate(): ValidationInfo? {
        // The title prefix identifies which generation setting failed when several editors are
        // validated together.
        return if (!field.text.isOptionalCorrectFqn) {
            ValidationInfo("${generationSettings.title}: Invalid base class", field)
        } else null
    }

    /**
     * Saves the edited value into the appropriate property.
     */
    override fun save() {
        // The text is stored as typed, with no trimming. It is validated only when the caller runs
        // validate() first.
        generationSettings.baseClass.set(settings, field.text)
    }
}
