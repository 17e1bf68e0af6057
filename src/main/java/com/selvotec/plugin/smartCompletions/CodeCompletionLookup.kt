/*
 * Completion item base that replaces the typed lookup text with a generated string when accepted.
 * handleInsert gets that string through overridable hooks (getInsertingStringWithCaret, then
 * getInsertingString). It hands the hooks a factory that builds a UseClassInserter only if a
 * subclass calls it. After inserting, it moves the caret, commits, reformats the new range, lets
 * the inserter reformat and finally calls afterAction.
 */
package com.selvotec.plugin.smartCompletions

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.helpers.UseClassInserter

abstract class CodeCompletionLookup : LookupElement() {
    override fun handleInsert(context: InsertionContext): Unit = context.run {
        super.handleInsert(context)

        var inserter: UseClassInserter? = null
        // The factory keeps the inserter it builds so it can be reformatted later, and throws
        // CodeGenerationFailed when no element exists at startOffset.
        val insertingString = getInsertingStringWithCaret {
            UseClassInserter(
                file.findElementAt(startOffset) ?: throw CodeGenerationFailed.somethingWentWrong("Could not complete"),
                false
            ).also { inserter = it }
        }
        PsiDocumentManager.getInstance(project).apply {
            doPostponedOperationsAndUnblockDocument(document)
            val caretOffset = editor.caretModel.offset
            val start = caretOffset - lookupString.length
            // When the lookup text would start at or before offset 0, nothing is inserted and
            // afterAction is not called.
            if (start <= 0) return@apply
            // Inserting at the caret before deleting leaves start valid. For example, caret 20 and
            // lookup "abc" give start 17; the text goes in at 20, then 17..20 is removed, so the
            // new text begins at 17.
            document.insertString(caretOffset, insertingString.withoutCaret())
            document.replaceString(start, caretOffset, "")
            moveCaret(context, insertingString)
            commitDocument(document)
            CodeStyleManager.getInstance(project).reformatRange(file, start, start + insertingString.withoutCaret().length)
            inserter?.reformat()
            afterAction(context)
        }
    }

    protected open fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret {
        return StringWithCaret(getInsertingString(getUseClassInserter))
    }

    protected open fun getInsertingString(getUseClassInserter: () -> UseClassInserter): String {
        return getInsertingString()
    }

    /**
     * @return inserting string with caret
     */
    protected open fun getInsertingString(): String {
        return ""
    }

    /**
     * By default the marker position is ignored and only the plain text drives caret movement.
     */
    protected open fun moveCaret(context: InsertionContext, insertingString: StringWithCaret) {
        moveCaret(context, insertingString.withoutCaret())
    }

    protected open fun moveCaret(context: InsertionContext, insertingString: String) = context.run {
        val caretModel = editor.caretModel
        // Moves the caret down one line per newline in the inserted text, with a large column
        // shift.
        caretModel.moveCaretRelatively(1000, insertingString.count { c -> c == '\n' }, false, false, true)
    }

    protected open fun afterAction(context: InsertionContext) {}
}
