package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiDocumentManager
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.lorlalin.plugin_pack.nullize

/**
 * Base for string completions that, on insertion, can close the literal with quoteChar followed by
 * extra code and can add class imports. Subclasses supply the code, an optional lookup-string
 * suffix and class names to import.
 */
abstract class StringLookupWithCodeAddition(private val lookupText: String,
                                            protected val quoteChar: Char) : LookupElement() {
    /**
     * Appended to the lookup string for matching, then removed from the document in handleInsert.
     */
    open fun getLookupStringAddition(): String = ""

    abstract fun getCodeToAdd(): String

    open val classFqnToImport: List<String>
        get() = listOf()

    override fun getLookupString(): String = lookupText + getLookupStringAddition()

    override fun handleInsert(context: InsertionContext) {
        super.handleInsert(context)

        val offset = context.editor.caretModel.offset
        // Nothing follows the caret, so there is no character to check and no code or import is
        // added.
        if (context.document.charsSequence.length <= offset)
            return

        var newOffset: Int = offset

        getLookupStringAddition().nullize()?.let {
            // With an addition of length 2 and the caret at 10, offsets 8..10 are deleted and
            // newOffset becomes 8.
            newOffset = offset - it.length
            context.document.replaceString(newOffset, offset, "")
        }

        val charAt = context.document.charsSequence[newOffset]

        // Code is added when the character after the inserted text is the quote char, or when
        // completion was not triggered with Enter.
        val completeEverything = charAt == quoteChar || context.completionChar != '\n'

        val codeToAdd = getCodeToAdd()
        if (completeEverything && codeToAdd.isNotEmpty()) {
            // The single character at newOffset is replaced by quoteChar plus the code, and the
            // caret moves past all of it.
            context.document.replaceString(newOffset, newOffset + 1, "")
            val textToAdd = "$quoteChar$codeToAdd"
            context.document.insertString(newOffset, textToAdd)
            context.editor.caretModel.moveCaretRelatively(textToAdd.length, 0, false, false, true)
        }

        classFqnToImport.nullize()?.let { classFqnList ->
            PsiDocumentManager.getInstance(context.project).commitDocument(context.document)

            val element = context.file.findElementAt(offset) ?: return
            val useClasses = UseClassInserter(element)
            classFqnList.distinct().forEach {
                // Slashes become backslashes and the namespace is normalised before each distinct
                // class is imported.
                useClasses.insertFqn(Fqn(it.replace('/', '\\').getNormalizedNamespace()))
            }
        }
    }
}
