/*
 * Context for a string with no surrounding call: an empty name, no class, no reference and no
 * parameters.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.selvotec.plugin.common.completion.CompletionContext

class EmptyCompletionContext(element: PsiElement) : CompletionContext(element.project, element) {
    override val name: String = ""
    override val isMethod: Boolean = false
    override val classReference: Nothing? get() = null
    override val mainReference: PsiPolyVariantReference? get() = null
    override fun getPossibleClassFqn(deep: Boolean): Nothing? = null

    override fun getParameter(index: Int): PsiElement? = null
    override fun getParameterAmount(): Int = 0
    /**
     * Reports index 0 even though the parameter amount is 0, so getParameter(0) still returns
     * null.
     */
    override fun guessParameterIndex(): Int = 0
    override fun guessParameterName(): Nothing? = null
}
