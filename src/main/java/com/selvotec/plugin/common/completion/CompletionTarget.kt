package com.selvotec.plugin.common.completion

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

interface CompletionTarget {
    fun getElement(): PsiElement
    fun getContents(): String
    fun getString(range: TextRange): String
    fun getDefaultRange(): TextRange
    fun getMinimumStartOffset(): Int
    fun getQuoteChar(): Char

    fun handleRename(newName: String): PsiElement
    fun handleRename(newName: String, range: TextRange): PsiElement

    fun convertRange(range: TextRange): TextRange = range.shiftLeft(this.getDefaultRange().startOffset)
}
