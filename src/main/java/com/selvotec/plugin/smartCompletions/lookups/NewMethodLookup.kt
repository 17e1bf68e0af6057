/*
 * Base for items that insert a whole method. It places the caret at the template's marker, or
 * defers to CodeCompletionLookup's placement when no marker is found (offset -1).
 */
package com.selvotec.plugin.smartCompletions.lookups

import com.intellij.codeInsight.completion.InsertionContext
import com.selvotec.plugin.smartCompletions.CodeCompletionLookup
import com.selvotec.plugin.smartCompletions.StringWithCaret

/** A lookup that inserts a whole new method into a class body */
abstract class NewMethodLookup : CodeCompletionLookup() {
    override fun moveCaret(context: InsertionContext, insertingString: StringWithCaret) {
        val caretOffset = insertingString.getCaretOffset()
        if (caretOffset == -1) {
            super.moveCaret(context, insertingString)
        } else {
            // For public function <caret>() the marker sits after 16 characters, so the caret goes
            // to start offset plus 16.
            context.editor.caretModel.moveToOffset(context.startOffset + caretOffset)
        }
    }
}
