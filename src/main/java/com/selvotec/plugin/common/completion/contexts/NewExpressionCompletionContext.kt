/*
 * Context for a new expression, treated as a call to __construct on the class being instantiated.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class NewExpressionCompletionContext(private val newExpression: NewExpression, parameter: PsiElement) : ParameterListOwnerCompletionContext(newExpression, parameter) {
    override val name: String = "__construct"; override val isMethod: Boolean = true
    override val classReference: PhpTypedElement? get() = newExpression.classReference as PhpTypedElement?
    override val mainReference: PsiPolyVariantReference? get() = null
    override fun getPossibleClassFqn(deep: Boolean): List<String?>? = newExpression.getOwnerPossibleClassFqn(deep)
}
