/*
 * Completion context for a function used as the right operand of a pipe expression, where the
 * piped left operand is the single implicit argument. Because of that it reports exactly one
 * parameter at index 0 with no name. It has no class, and the function reference itself is the
 * main reference.
 */
package com.selvotec.plugin.common.completion.contexts.pipe

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.impl.PhpCallableFunctionImpl
import com.selvotec.plugin.common.completion.CompletionContext

class PipeFunctionCompletionContext(
    private val functionReference: PhpCallableFunctionImpl,
    private val parameter: PsiElement,
) : CompletionContext(functionReference.project, functionReference) {

    private val lazyName: String? by lazy { functionReference.name }

    override val isMethod: Boolean
        get() = false

    override val name: String?
        get() = lazyName

    override val classReference: PhpTypedElement?
        get() = null

    override val mainReference: PsiPolyVariantReference
        get() = functionReference

    override fun getPossibleClassFqn(deep: Boolean): List<String>? {
        return null
    }

    /**
     * Only index 0 maps to the piped value, so getParameter(1) or a negative index returns null,
     * matching a parameter count of 1.
     */
    override fun getParameter(index: Int): PsiElement? {
        if (index == 0)
            return parameter
        return null
    }

    override fun getParameterAmount(): Int {
        return 1
    }

    override fun guessParameterIndex(): Int {
        return 0
    }

    /**
     * A piped value is passed positionally, so no argument name exists.
     */
    override fun guessParameterName(): String? {
        return null
    }
}
