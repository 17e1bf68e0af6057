package com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.common.isOptionalCorrectFqn
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.strings.isOptionalCorrectDirectory
import com.lorlalin.plugin_pack.ui.ComboBoxItem
import com.lorlalin.plugin_pack.ui.ComboBoxItems

import javax.swing.JComponent

/**
 * Абстрактный класс для редактирования полей с выбором типа расположения (пространство имен или директория).
 *
 * @param errorMessagePrefix префикс сообщения об ошибке валидации.
 *
 * Реализует интерфейс [ContainerEditor] и предоставляет функционал для работы с полями выбора типа расположения
 * и текстовым полем, в зависимости от выбранного типа.
 */
abstract class BaseNamespaceOrDirectoryContainerEditor(
    private val errorMessagePrefix: String = ""
) : ContainerEditor {

    /**
     * These keys are what the combo box stores and what isDirectory() compares against. The labels
     * shown to the user are separate, so the keys must stay unchanged for selection to work.
     */
    companion object {
        private const val NAMESPACE = "namespace"
        private const val DIRECTORY = "directory"
    }

    /** Значение пространства имен. */
    protected abstract var namespaceValue: String

    /** Значение директории. */
    protected abstract var directoryValue: String

    /** Поле выбора типа расположения (namespace или directory). */
    private val locationTypeChoice: ComboBoxItems<String> by lazy {
        ComboBoxItems(
            NAMESPACE to "Namespace",
            DIRECTORY to "Directory"
        )
    }

    /** Текстовое поле для ввода значения. */
    private val field: JBTextField by lazy {
        JBTextField("")
    }

    /**
     * Регистрирует поля в контейнере.
     * Добавляет обработчик изменения выбора типа расположения.
     *
     * @param container контейнер форм.
     */
    override fun registerFields(container: FormContainer) {
        // Switching the type throws away any unsaved text and loads the stored value for the newly
        // chosen type.
        locationTypeChoice.comboBox.addActionListener {
            changeLocationTypeField()
        }

        container.addField(locationTypeChoice.comboBox, field, "Directory will be calculated based on the project root.<br>" +
                "Namespace - based on app or module folder.")
    }

    /**
     * Возвращает список компонентов, управляемых контейнером.
     *
     * @return список компонентов.
     */
    override fun getComponents(): List<JComponent> {
        return listOf(locationTypeChoice.comboBox, field)
    }

    /**
     * Возвращает компонент, который должен получить фокус при отображении.
     *
     * @return компонент для фокусировки.
     */
    override fun getComponentToFocus(): ComboBox<ComboBoxItem<String>> {
        return locationTypeChoice.comboBox
    }

    /**
     * Проверяет, изменилось ли значение поля.
     *
     * @return true, если значение изменилось, иначе false.
     */
    override fun isModified(): Boolean {
        val directory = directoryValue

        val isDirectory = isDirectory()

        // Stored state counts as directory mode exactly when directoryValue is non-empty. The
        // editor is modified if the chosen type differs from that, or if the text differs from the
        // stored value for the chosen type.
        return isDirectory != directory.isNotEmpty()
                || field.text != if (isDirectory) directory else namespaceValue
    }

    /**
     * Сбрасывает состояние поля до текущих значений свойств.
     */
    override fun reset() {
        val directory = directoryValue
        // An empty directory means namespace mode. This is the same rule isModified() uses.
        locationTypeChoice.reset(if (directory.isNotEmpty()) DIRECTORY else NAMESPACE)

        // The text is refilled here as well, so it matches the selected type after a reset whether
        // or not the listener ran.
        changeLocationTypeField()
    }

    /**
     * Валидирует введенные данные.
     *
     * @return информация об ошибке валидации, если данные некорректны.
     */
    override fun validate(): ValidationInfo? {
        return if (isDirectory()) {
            if (!isOptionalCorrectDirectory(field.text))
                ValidationInfo(errorMessagePrefix + "Invalid directory", field)
            else null
        } else {
            if (!field.text.isOptionalCorrectFqn) ValidationInfo(
                errorMessagePrefix + "Invalid namespace",
                field
            )
            else null
        }
    }

    /**
     * Сохраняет отредактированное значение в соответствующее свойство.
     */
    override fun save() {
        if (isDirectory()) {
            // Saving an empty directory leaves directoryValue empty. The next reset() therefore
            // shows namespace mode.
            directoryValue = field.text
        } else {
            namespaceValue = field.text
            // Clearing the directory is what makes namespace mode persist. Otherwise a leftover
            // directory would switch reset() back to Directory.
            directoryValue = ""
        }
    }

    /**
     * Обновляет значение текстового поля в зависимости от выбранного типа.
     */
    private fun changeLocationTypeField() {
        field.text = if (isDirectory()) directoryValue else namespaceValue
    }

    /**
     * Проверяет, выбран ли тип "директория".
     *
     * @return true, если выбран тип "директория", иначе false.
     */
    private fun isDirectory() = locationTypeChoice.selected(NAMESPACE) == DIRECTORY
}
