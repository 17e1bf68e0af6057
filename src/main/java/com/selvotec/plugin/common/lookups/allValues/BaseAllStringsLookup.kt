/*
 * Shared base for the all-values lookups. Subclasses supply the lookup string, which the parent
 * receives as its addition, and insertion then removes two characters afterwards.
 */
package com.selvotec.plugin.common.lookups.allValues

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.lookups.StringLookupWithCodeAddition

abstract class BaseAllStringsLookup(quoteChar: Char) : StringLookupWithCodeAddition("", quoteChar) {

    /**
     * Each read creates a new wrapper with priority 0.0.
     */
    val finalElement: LookupElement
        get() = PrioritizedLookupElement.withPriority(this, 0.0)

    protected abstract fun getLookupStr(): String

    override fun getLookupStringAddition(): String {
        return getLookupStr()
    }

    override fun isCaseSensitive() = false

    override fun handleInsert(context: InsertionContext) {
        // This offset is measured before super.handleInsert edits the document. With the caret at
        // 50 and an 11-character lookup string it is 39, so characters 39 and 40 are removed when
        // the document is longer than 39.
        val offset = context.editor.caretModel.offset - getLookupStr().length
        super.handleInsert(context)
        if (context.document.charsSequence.length > offset && offset >= 1) {
            context.document.replaceString(offset, offset + 2, "")
        }
    }
}
