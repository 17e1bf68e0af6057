package com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.common.isOptionalCorrectClassName
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor

import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Класс-редактор для настройки суффикса класса в контексте генерации кода.
 *
 * @param settings Настройки Laravel idea.
 * @param generationSettings Настройки генерации кода.
 * @property settings The Laravel idea settings.
 * @property generationSettings The code generation settings with a changeable class suffix.
 */
class GenerationClassSuffixContainerEditor(
    private val settings: LaravelIdeaSettings,
    private val generationSettings: ClassCodeGenerationSettings,
) : ContainerEditor {

    private val label: JLabel by lazy {
        JLabel("Class suffix:")
    }

    private val field: JBTextField by lazy {
        // Unlike the other editors, this field is filled with the current suffix as soon as it is
        // created. reset() still reloads it from settings.
        JBTextField(generationSettings.getClassSuffix(settings))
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
        // The comparison is exact, so an added space counts as a modification.
        return field.text != generationSettings.getClassSuffix(settings)
    }

    /**
     * Resets the editor to its initial state based on the current property value.
     */
    override fun reset() {
        field.text = generationSettings.getClassSuffix(settings)
    }

    /**
     * Validates the field value to ensure it is a valid optional class name.
     *
     * @return A `ValidationInfo` object if validation fails; `null` otherwise.
     */
    override fun validate(): ValidationInfo? {
        // The text must pass the optional class-name check; the title prefix names the setting in
        // the error.
        return if (!field.text.isOptionalCorrectClassName) {
            ValidationInfo("${generationSettings.title}: Invalid class suffix", field)
        } else null
    }

    /**
     * Saves the edited value into the appropriate property.
     */
    override fun save() {
        // The suffix goes through changeClassSuffix rather than a direct property set, so any
        // handling inside that method applies to every save.
        generationSettings.changeClassSuffix(settings, field.text)
    }
}
