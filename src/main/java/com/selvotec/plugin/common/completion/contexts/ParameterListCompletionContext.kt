/*
 * Builds the completion context for an argument inside a PHP parameter list. The factory create is
 * the entry point: it looks at the list's parent and returns a context specific to a method call,
 * `new` expression, attribute, invoked call or function call. Only for any other parent does it
 * fall back to this generic class, whose constructor is private. The generic context answers
 * parameter queries from the list itself and derives name, class and main reference from the base
 * context's referenceElement.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class ParameterListCompletionContext private constructor(
    private val parameterList: ParameterList,
    private val parameter: PsiElement,
) : CompletionContext(parameterList.project, parameterList.parent) {

    /**
     * Computed once, on first access; it is null when the reference element is not a PhpReference.
     */
    private val lazyName: String? by lazy { (referenceElement as? PhpReference)?.name }

    override val isMethod: Boolean
        get() = referenceElement is MethodReference

    override val name: String?
        get() = lazyName

    /**
     * Only member references expose a receiver class; every other reference yields null.
     */
    override val classReference: PhpTypedElement?
        get() = when (val reference = referenceElement) {
            is MemberReference -> reference.classReference
            else -> null
        }

    /**
     * Only a method reference serves as the resolvable main reference here; anything else gives
     * null, so callers cannot resolve through it.
     */
    override val mainReference: PsiPolyVariantReference?
        get() = when (val reference = referenceElement) {
            is MethodReference -> reference
            else -> null
        }

    override fun getPossibleClassFqn(deep: Boolean): List<String>? {
        // A reference element that does not own a parameter list gives null rather than an empty
        // list.
        val owner = referenceElement as? ParameterListOwner ?: return null

        return owner.getOwnerPossibleClassFqn(deep)
    }

    override fun getParameter(index: Int): PsiElement? {
        return parameterList.getParameter(index)
    }

    override fun getParameterAmount(): Int {
        return parameterList.parameters.size
    }

    /**
     * The index is found by equality against the list's direct elements, so for f($a, $b) with
     * parameter $b the result is 1. It is null when the parameter is not itself one of those
     * elements.
     */
    override fun guessParameterIndex(): Int? {
        parameterList.parameters.forEachIndexed { index, element ->
            if (element == parameter) {
                return index
            }
        }

        return null
    }

    override fun guessParameterName(): String? {
        // Null when the argument has no name identifier, so only a named argument yields a name.
        return ParameterListImpl.getNameIdentifier(parameter)?.text
    }

    companion object {
        /**
         * When the parent is a function call, its first PSI child decides the branch: a typed
         * child produces the invoked-call context, and anything else produces the plain
         * function-call context.
         */
        fun create(parameterList: ParameterList, parameter: PsiElement): CompletionContext = when (val parent = parameterList.parent) {
            is MethodReference -> MethodReferenceCompletionContext(parent, parameter)
            is NewExpression -> NewExpressionCompletionContext(parent, parameter)
            is PhpAttribute -> PhpAttributeCompletionContext(parent, parameter)
            is FunctionReferenceImpl -> when (val firstChild = parent.firstPsiChild) {
                // A typed first child means the call target is an invoked expression
                is PhpTypedElement -> InvokedCallCompletionContext(parent, firstChild, parameter)
                else -> FunctionReferenceCompletionContext(parent, parameter)
            }

            else -> ParameterListCompletionContext(parameterList, parameter)
        }
    }
}
