/*
 * Builds a settings editor for choosing a directory inside the current project, plus the validator
 * it uses. The editor shows the absolute path but stores only the part relative to the project
 * root, with forward slashes. The validator rejects paths that do not resolve, are not
 * directories, or lie outside the project.
 */
package com.selvotec.plugin.common.ui

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.container.editors.valueEdit.FileChooserField
import com.lorlalin.plugin_pack.container.editors.valueEdit.ValueEditBuilder
import com.lorlalin.plugin_pack.container.editors.valueEdit.ValueEditContainerEditor
import com.lorlalin.plugin_pack.container.editors.valueEdit.ValueEditValidator
import com.lorlalin.plugin_pack.strings.addSuffix

object ContainerUtils {
    fun createProjectDirectoryEditor(
        settings: LaravelIdeaSettings,
        getValue: () -> String,
        setValue: (String) -> Unit,
        labelTitle: String = "Directory"
    ): ValueEditContainerEditor<String>? {
        // No editor is returned when the project path is unknown or addSuffix yields null, so
        // callers must handle a missing editor.
        val projectPath = (settings.getProjectPath() ?: return null).addSuffix('/') ?: return null

        return ValueEditBuilder.createText(labelTitle, {
            // A stored "/" means the project root and shows as projectPath alone; with projectPath
            // "/home/p/" and stored "app/", the field shows "/home/p/app/".
            projectPath + getValue().let { if (it == "/") "" else it }
        }) {
            // Backslashes become slashes before the project prefix is stripped, so
            // "/home/p/app/Models" is stored as "app/Models" passed through addSuffix('/').
            setValue(it.replace("\\", "/").removePrefix(projectPath).addSuffix('/'))
        }
            .withField(FileChooserField())
            .withValidator(createProjectDirectoryValidator(settings))
            .build()
    }

    private fun createProjectDirectoryValidator(settings: LaravelIdeaSettings): ValueEditValidator<String> = object : ValueEditValidator<String> {
        override fun validate(value: String, fieldName: String): String? {
            // A missing file system and an unresolved path both give the same message; null from
            // validate means the value is accepted.
            val file = (settings.fileSystem ?: return "File not found").findFileByPath(value)
                ?: return "File not found"

            if (!file.isDirectory) {
                return value + " is not a directory"
            }

            if (settings.getInProjectPath(file) == null) {
                return "Directory is not in this project"
            }

            return null
        }
    }
}
