/*
 * Turns a function or filter hint into an IDE completion entry, with the return type as type text
 * and the parameter list as tail text. When the entry is accepted, "()" is inserted and the caret
 * steps inside, except for filters with no parameters.
 */
package com.selvotec.plugin.twig.helpers

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.selvotec.plugin.twig.completions.references.ParameterHint
import com.selvotec.plugin.twig.completions.references.wrapIfNotEmpty
import javax.swing.Icon

data class LookupHint(val name: String, val params: List<ParameterHint>, val returns: String, val icon: Icon?, val isFilter: Boolean) {
    fun toLookupElement(): LookupElement {
        return LookupElementBuilder.create(name).withIcon(icon).withTypeText(returns)
            .withTailText(
                asString()
            )
            .withInsertHandler { context, _ ->
                val o = context.editor.caretModel.offset
                // A filter without parameters is used bare, so nothing is inserted for it. Moving
                // one column right puts the caret between the parentheses.
                if (this.params.isNotEmpty() || !isFilter) {
                    context.document.insertString(o, "()")
                    context.editor.caretModel.moveCaretRelatively(1, 0, false, false, true)
                }
            }
    }

    /**
     * Parameters [a, b] give "(a, b)". With no parameters the result is "()" for a function and ""
     * for a filter.
     */
    private fun asString(): String {
        return this.params.joinToString(", ")
            .wrapIfNotEmpty("(", ")")
            .ifEmpty {
                if (!isFilter) {
                    "()"
                } else {
                    ""
                }
            }
    }
}
