package com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.CodeGenerationPath
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.strings.isOptionalCorrectDirectory

import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Класс-редактор для настройки директории генерации кода.
 *
 * @param settings Настройки Laravel idea.
 * @param generationSettings Настройки генерации кода.
 * @param path Путь генерации.
 * @property settings The Laravel idea settings.
 * @property generationSettings The code generation settings.
 * @property path The file or directory path where code will be generated.
 */
class GenerationDirectoryContainerEditor(
    private val settings: LaravelIdeaSettings,
    private val generationSettings: CodeGenerationSettings,
    private val path: CodeGenerationPath,
) : ContainerEditor {

    private val label: JLabel by lazy {
        JLabel("Directory:")
    }

    private val field: JBTextField by lazy {
        // The field stays empty until reset() loads path.directory.
        JBTextField("")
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
        // The comparison is exact against the stored directory, so added whitespace counts as a
        // change.
        return field.text != path.directory.get(settings)
    }

    /**
     * Resets the editor to its initial state based on the current property values.
     */
    override fun reset() {
        field.text = path.directory.get(settings)
    }

    /**
     * Validates the field value to ensure it is a valid optional directory.
     *
     * @return A `ValidationInfo` object if validation fails; `null` otherwise.
     */
    override fun validate(): ValidationInfo? {
        // The error carries the generation settings title, so several directory editors can be
        // told apart.
        return if (!isOptionalCorrectDirectory(field.text)) {
            ValidationInfo("${generationSettings.title}: Invalid directory", field)
        } else null
    }

    /**
     * Saves the edited value into the appropriate property.
     */
    override fun save() {
        // Only the directory is written here. The namespace of the same path is left unchanged.
        path.directory.set(settings, field.text)
    }
}
