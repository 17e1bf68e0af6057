package com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.CodeGenerationPath
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

/**
 * Класс-редактор для настройки пространства имен или директории в контексте генерации кода.
 *
 * @param settings Настройки Laravel idea.
 * @param generationSettings Настройки генерации кода.
 * @param path Путь генерации кода.
 * @property settings The Laravel idea settings.
 * @property path The file or directory path where code will be generated.
 */
class GenerationNamespaceOrDirectoryContainerEditor(
    private val settings: LaravelIdeaSettings,
    generationSettings: CodeGenerationSettings,
    private val path: CodeGenerationPath,
) : BaseNamespaceOrDirectoryContainerEditor("${generationSettings.title}: ") {

    /**
     * Значение пространства имен (переопределено из базового класса).
     * При записи директория очищается.
     */
    override var namespaceValue: String
        get() = path.namespace.get(settings)
        set(value) = path.namespace.set(settings, value).also {
            // The directory is cleared after the namespace is written, so an empty directory keeps
            // meaning namespace mode. The base save() clears it a second time, which has the same
            // result.
            path.directory.set(settings, "")
        }

    /**
     * Значение пути директории (переопределено из базового класса).
     */
    override var directoryValue: String
        get() = path.directory.get(settings)
        set(value) = path.directory.set(settings, value)
}
