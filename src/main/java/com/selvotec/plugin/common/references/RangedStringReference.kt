/*
 * Provides a base PSI reference over a span inside a PHP string literal, and leaves resolve to
 * subclasses. The span is given in offsets within the literal's text, which include the opening
 * quote. Renaming splices the new name into the literal's unquoted contents between the span's
 * bounds. isReferenceTo relies on the subclass's resolve.
 */
package com.selvotec.plugin.common.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.IncorrectOperationException
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.fullRename
import kotlin.math.max

abstract class RangedStringReference(
    val literal: StringLiteralExpression,
    uncheckedBegin: Int,
    uncheckedEnd: Int
) : PsiReference {
    /**
     * The default span skips the first and last characters. For a literal 'abc' of length 5 this
     * gives the range 1..4.
     */
    constructor(literal: StringLiteralExpression) : this(
        literal,
        1,
        literal.textLength - 1
    )

    /**
     * Both bounds are clamped to at least 1 so the span never starts on the opening quote. The end
     * is not capped at the literal's length.
     */
    val begin: Int = max(uncheckedBegin, 1)
    val end: Int = max(uncheckedEnd, 1)

    override fun getElement(): PsiElement {
        return literal
    }

    override fun getRangeInElement(): TextRange {
        return TextRange(this.begin, this.end)
    }

    @Throws(IncorrectOperationException::class)
    override fun handleElementRename(newElementName: String): PsiElement? {
        // The contents exclude the opening quote, so each bound is shifted by 1. For 'abc' with
        // range 1..4, head is substring(0, 0) = "" and tail is substring(3) = "", so the new name
        // replaces all of abc.
        val contents = this.literal.contents
        val head = contents.substring(0, this.begin - 1)
        val tail = contents.substring(this.end - 1)
        this.literal.fullRename(head + newElementName + tail)

        return this.literal
    }

    @Throws(IncorrectOperationException::class)
    override fun bindToElement(element: PsiElement): PsiElement? {
        return null
    }

    override fun isReferenceTo(element: PsiElement): Boolean {
        // Equality is checked against whatever the subclass's resolve() returns, so a null resolve
        // never matches a non-null element.
        return element == this.resolve()
    }

    override fun isSoft(): Boolean {
        return false
    }
}
