/*
 * Treats an array index such as $x['key'] as a call to offsetGet on the accessed value, with the
 * index as its single argument.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayIndex
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.completion.CompletionContext

class ArrayAccessCompletionContext(
    arrayIndex: ArrayIndex, private val parameter: PsiElement
) : CompletionContext(arrayIndex.project, arrayIndex) {

    /**
     * Null when the index's parent is not an ArrayAccessExpression or when the accessed value is
     * not typed.
     */
    override val classReference: PhpTypedElement? =
        (arrayIndex.parent as? ArrayAccessExpression)?.value as? PhpTypedElement

    override val name: String = "offsetGet"; override val isMethod: Boolean = true
    override val mainReference: PsiPolyVariantReference? get() = null
    /**
     * No class names are derived here, so the accessed value's type is reachable only through
     * classReference.
     */
    override fun getPossibleClassFqn(deep: Boolean): Nothing? = null

    /**
     * Only index 0 maps to the argument and any other index gives null, which matches a parameter
     * amount of 1.
     */
    override fun getParameter(index: Int): PsiElement? = if (index == 0) parameter else null
    override fun getParameterAmount(): Int = 1
    override fun guessParameterIndex(): Int = 0
    override fun guessParameterName(): Nothing? = null
}
