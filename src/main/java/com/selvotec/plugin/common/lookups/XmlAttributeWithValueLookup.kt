/*
 * Completion item for an XML attribute with a preset value: on insertion it writes the name, "="
 * and the quoted value, then selects the value so typing replaces it. Nothing is added when an "="
 * already follows the caret.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import javax.swing.Icon

class XmlAttributeWithValueLookup(
    private val attributeName: String,
    private val attributeValue: String,
    private val icon: Icon? = null
) : LookupElement() {
    override fun getLookupString(): String = attributeName

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = attributeName
        presentation.icon = icon
    }

    override fun handleInsert(context: InsertionContext) {
        super.handleInsert(context)

        val offset = context.editor.caretModel.offset
        if (context.document.charsSequence.length <= offset || context.document.charsSequence[offset] != '=') {
            context.document.insertString(offset, "=\"$attributeValue\"")
            // The first move skips `="` without selecting, placing the caret at the start of the
            // value.
            context.editor.caretModel.moveCaretRelatively(2, 0, false, false, true)
            // The selecting move covers the value, so "text" inserted at offset o is selected from
            // o+2 to o+6. An empty value leaves nothing selected.
            context.editor.caretModel.moveCaretRelatively(attributeValue.length, 0, true, false, true)
        }
    }
}
