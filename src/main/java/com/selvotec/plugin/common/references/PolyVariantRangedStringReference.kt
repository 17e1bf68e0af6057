/*
 * Base for multi-resolve references covering offsets begin to end within a PHP string literal's
 * text, where offset 0 is the opening quote; subclasses supply the resolution.
 */
package com.selvotec.plugin.common.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.fullRename

abstract class PolyVariantRangedStringReference(
    val literal: StringLiteralExpression,
    uncheckedBegin: Int,
    uncheckedEnd: Int
) : PsiPolyVariantReference {
    // Clamp to 1 so offsets never point before the opening quote
    val begin = uncheckedBegin.coerceAtLeast(1)
    val end = uncheckedEnd.coerceAtLeast(1)

    override fun getElement(): PsiElement = literal

    override fun getRangeInElement(): TextRange = TextRange(begin, end)

    override fun handleElementRename(newElementName: String): PsiElement? {
        val contents = literal.contents
        // Offsets count the opening quote, so one is subtracted to index contents: for 'a.b' with
        // range 1..2 and new name x, prefix is "", postfix is ".b", giving "x.b".
        val prefixPart = contents.substring(0, begin - 1)
        val postfixPart = contents.substring(end - 1)
        literal.fullRename("$prefixPart$newElementName$postfixPart")

        return literal
    }

    override fun bindToElement(element: PsiElement): PsiElement? = null
    /**
     * Identity match against the resolved element.
     */
    override fun isReferenceTo(element: PsiElement): Boolean = element === resolve()
    override fun isSoft(): Boolean = false
}
