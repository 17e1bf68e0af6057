/*
 * Base reference over a range of a completion target's element, shifted so it never starts before
 * the target's minimum start offset.
 */
package com.selvotec.plugin.common.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionTarget

abstract class RangedReference(
    val target: CompletionTarget,
    uncheckedRange: TextRange
) : PsiReference {
    constructor(
        target: CompletionTarget
    ) : this(target, target.defaultRange)

    constructor(target: CompletionTarget, begin: Int, end: Int) : this(target, TextRange(begin, end))

    /**
     * The shift keeps the length: with minimum 1, range 0..3 becomes 1..4.
     */
    val range: TextRange = if (uncheckedRange.startOffset < target.minimumStartOffset)
        TextRange.create(target.minimumStartOffset, target.minimumStartOffset + uncheckedRange.length)
    else uncheckedRange

    override fun getElement(): PsiElement = target.element

    override fun getRangeInElement(): TextRange = range

    /**
     * The target rewrites only the text within range, then its element is returned.
     */
    override fun handleElementRename(newElementName: String): PsiElement? {
        target.handleRename(newElementName, range)
        return target.element
    }

    override fun bindToElement(element: PsiElement): PsiElement? = null
    override fun isReferenceTo(element: PsiElement): Boolean = element === resolve()
    override fun isSoft(): Boolean = false
}
