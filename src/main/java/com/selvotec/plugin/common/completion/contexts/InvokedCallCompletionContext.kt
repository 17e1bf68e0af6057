/*
 * Context for invoking a typed value directly as a function, treated as a call to __invoke on that
 * value.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromTyped

class InvokedCallCompletionContext(functionReference: FunctionReference, private val variable: PhpTypedElement, parameter: PsiElement) : ParameterListOwnerCompletionContext(functionReference, parameter) {
    override val name: String = "__invoke"; override val isMethod: Boolean = true
    /**
     * The invoked value stands as the class reference, and there is no main reference to resolve.
     */
    override val classReference: PhpTypedElement get() = variable; override val mainReference: PsiPolyVariantReference? get() = null
    /**
     * Class names come from the invoked value's own type, with deep passed through.
     */
    override fun getPossibleClassFqn(deep: Boolean): List<String?>? = variable.getPossibleClassFqnFromTyped(deep)
}
