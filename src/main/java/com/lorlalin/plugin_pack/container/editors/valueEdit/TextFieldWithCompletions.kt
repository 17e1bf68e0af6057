/*
 * String field backed by a completion-enabled text field that takes its suggestions from the given
 * provider and needs a project to be created. The value is read and written as the field's plain
 * text.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

import com.intellij.openapi.project.Project
import com.intellij.util.textCompletion.TextCompletionProvider
import com.intellij.util.textCompletion.TextFieldWithCompletion

class TextFieldWithCompletions(
    project: Project,
    private val completionProvider: TextCompletionProvider,
) : ValueEditContainerEditor.Field<String> {
    private val field: TextFieldWithCompletion by lazy {
        // Created lazily, starting with empty text until setValue fills it.
        TextFieldWithCompletion(project, completionProvider, "", true, true, false)
    }

    override fun getComponent(): TextFieldWithCompletion {
        return field
    }

    override fun getValue(): String {
        return field.text
    }

    override fun setValue(value: String) {
        field.text = value
    }
}
