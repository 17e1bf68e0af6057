/*
 * Abstracts the string literal being completed. convertRange shifts a range left by defaultRange's
 * start, so range 5..8 with a default start of 1 becomes 4..7.
 */
package com.selvotec.plugin.common.completion

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

interface CompletionTarget {
    val element: PsiElement
    val contents: String
    fun getString(range: TextRange): String
    val defaultRange: TextRange
    val minimumStartOffset: Int
    val quoteChar: Char

    fun handleRename(newName: String): PsiElement
    fun handleRename(newName: String, range: TextRange): PsiElement

    fun TextRange.convertRange(): TextRange = this.shiftLeft(defaultRange.startOffset)
}
