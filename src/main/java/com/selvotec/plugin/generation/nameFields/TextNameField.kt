/*
 * A plain name input backed by one TextFieldWithCompletion, which serves as both the shown and the
 * focused component. Validation runs the ValueValidator on the current text and attaches any
 * message to the field. resultName is the raw text, and the base directory only steers completion.
 */
package com.selvotec.plugin.generation.nameFields

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.selvotec.plugin.generation.ui.completion.DirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ValueValidator

import java.awt.Dimension

class TextNameField(
    project: Project,
    private val validator: ValueValidator,
    override val completionProvider: DirectoryBasedCompletionProvider
) : NameField {

    /**
     * Created on first access through any member, with a preferred size of 200 by 20.
     */
    internal val textField: TextFieldWithCompletion by lazy {
        val field = TextFieldWithCompletion(project, completionProvider, "", true, true, false)
        field.preferredSize = Dimension(200, 20)
        field
    }

    override val component: TextFieldWithCompletion
        get() = textField

    override val componentToFocus: TextFieldWithCompletion
        get() = textField

    /**
     * A null from the validator means the text is valid; otherwise the message becomes a
     * ValidationInfo anchored to the text field.
     */
    override fun validate() = validator.validate(textField.text)?.let {
        ValidationInfo(it, textField)
    }

    override val resultName: String
        get() = textField.text

    override fun setName(name: String) {
        textField.text = name
    }

    /**
     * Each document change passes the whole current text rather than the changed part, and
     * listeners are never removed.
     */
    override fun addTextChangeListener(listener: (String) -> Unit) {
        textField.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                listener(textField.text)
            }
        })
    }

    /**
     * Only the completion provider is updated, so the suggestions change but the text already
     * entered does not.
     */
    override fun setBaseDirectory(directory: VirtualFile?) {
        completionProvider.setBaseDirectory(directory)
    }
}
