/*
 * Adapts a PHP string literal to CompletionTarget, so completion code can read and rename parts of
 * its text.
 */
package com.selvotec.plugin.common.completion.targets

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.fullRename
import com.selvotec.plugin.common.helpers.quoteChar

class PhpStringLiteralTarget(
    private val literal: StringLiteralExpression
) : CompletionTarget {
    override val element = literal
    /**
     * Captured once at construction, whereas getString and the ranged rename read literal.contents
     * afresh.
     */
    override val contents: String = literal.contents
    override val quoteChar: Char = literal.quoteChar()
    override val defaultRange: TextRange
        get() = literal.valueRange
    override val minimumStartOffset: Int
        get() = 1
    override fun getString(range: TextRange): String = range.convertRange().substring(literal.contents)
    override fun handleRename(newName: String): PsiElement = literal.fullRename(newName)
    override fun handleRename(newName: String, range: TextRange): PsiElement {
        // Splices newName into the converted range of the current contents, then renames the whole
        // literal with the result.
        val newName = range.convertRange().replace(literal.contents, newName)
        return literal.fullRename(newName)
    }
}
