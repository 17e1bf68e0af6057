/*
 * Completes errorSmart into @error('') followed by an echoed $message line and @enderror, with its
 * own caret placement.
 */
package com.selvotec.plugin.blade.completions.directivePairs

import com.intellij.codeInsight.completion.InsertionContext

class ErrorDirectiveLookup(lookupPrefix: String) : BaseDirectivePairLookup(
    lookupPrefix, "errorSmart", "@error() {{ \$message }} @enderror", errorDirectiveText, listOf("{{ \$message }}" to "@enderror")
) {
    override fun moveCaretAfterInsert(context: InsertionContext) {
        context.editor.caretModel.moveCaretRelatively(8, 0, false, false, true)
    }

    companion object {
        private const val errorDirectiveText = "@error('')"
    }
}
