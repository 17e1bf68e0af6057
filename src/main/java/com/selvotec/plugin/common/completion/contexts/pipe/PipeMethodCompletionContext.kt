/*
 * Completion context for a method used as the right operand of a pipe expression, with the piped
 * left operand as its only argument. The companion create builds either this context or the
 * function variant, depending on the right operand's type. The class comes from the method's class
 * reference rather than a computed FQN list, and the method element is the main reference.
 */
package com.selvotec.plugin.common.completion.contexts.pipe

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.PipeExpression
import com.jetbrains.php.lang.psi.elements.impl.PhpCallableFunctionImpl
import com.jetbrains.php.lang.psi.elements.impl.PhpCallableMethodImpl
import com.selvotec.plugin.common.completion.CompletionContext

class PipeMethodCompletionContext private constructor(
    private val method: PhpCallableMethodImpl,
    private val parameter: PsiElement,
) : CompletionContext(method.project, method) {

    private val lazyName: String? by lazy { method.name }

    override val isMethod: Boolean
        get() = true

    override val name: String?
        get() = lazyName

    override val classReference: PhpTypedElement?
        get() = method.classReference

    override val mainReference: PsiPolyVariantReference
        get() = method

    /**
     * No FQN list is produced here; callers needing the class must use classReference.
     */
    override fun getPossibleClassFqn(deep: Boolean): List<String>? {
        return null
    }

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

    override fun guessParameterName(): String? {
        return null
    }

    companion object {
        /**
         * Returns null unless the parameter is the left operand, so completion applies only to the
         * value being piped. It then chooses the method or function context by the right operand's
         * type, and gives null for any other right operand.
         */
        fun create(pipeExpression: PipeExpression, parameter: PsiElement): CompletionContext? = when {
            pipeExpression.leftOperand != parameter -> null
            else -> when (val element = pipeExpression.rightOperand) {
                is PhpCallableMethodImpl -> PipeMethodCompletionContext(element, parameter)
                is PhpCallableFunctionImpl -> PipeFunctionCompletionContext(element, parameter)
                else -> null
            }
        }
    }
}
