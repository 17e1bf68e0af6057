/*
 * Template whose "<caret>" marker gives the caret offset, or -1 when absent.
 */
package com.selvotec.plugin.smartCompletions

class StringWithCaret(private val template: String) {
    fun getCaretOffset(): Int = template.indexOf("<caret>")
    fun withoutCaret(): String = template.replace("<caret>", "")
}
