/*
 * Completion item that, after the base insertion, adds a prefix, an optional selected part and a
 * suffix at the caret's original offset. It then moves the caret past the prefix and selects the
 * middle part. For example, prefix "('", selected "name" and suffix "')" insert ('name'), move the
 * caret 2 columns and select the four characters of name.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import icons.LaravelIcons

open class LookupWithTextAddition(
    private val lookup: String,
    private val additionPrefix: String,
    private val additionSuffix: String = "",
    private val additionSelected: String = "",
    private val itemText: String? = null
) : LookupElement() {

    override fun getLookupString(): String {
        return lookup
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = itemText ?: lookup
        presentation.icon = LaravelIcons.laravel
    }

    override fun handleInsert(context: InsertionContext) {
        // Recorded before the base insertion so the addition goes where the caret was when
        // insertion began.
        val initialOffset = context.editor.caretModel.offset

        super.handleInsert(context)

        // If the document became shorter than the recorded offset, inserting there would be out of
        // range, so nothing is added.
        if (context.document.charsSequence.length < initialOffset) {
            return
        }

        context.document.insertString(initialOffset, "$additionPrefix$additionSelected$additionSuffix")
        // Moves from the caret's current position by the prefix length, relying on the caret not
        // moving because of the insertion.
        context.editor.caretModel.moveCaretRelatively(additionPrefix.length, 0, false, false, true)

        if (additionSelected.isNotEmpty()) {
            // Shifting with selection on extends a selection over the middle part, so typing
            // replaces it.
            context.editor.caretModel.moveCaretRelatively(additionSelected.length, 0, true, false, true)
        }
    }
}
