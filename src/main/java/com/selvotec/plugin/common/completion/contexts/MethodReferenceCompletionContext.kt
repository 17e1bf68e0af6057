/*
 * Context for a method call; the method reference is the main reference and supplies the name, the
 * class expression and the class names.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class MethodReferenceCompletionContext(
    private val methodReference: MethodReference, parameter: PsiElement
) : ParameterListOwnerCompletionContext(methodReference, parameter) {

    /**
     * This constructor uses the method reference itself as the parameter element.
     */
    constructor(methodReference: MethodReference) : this(methodReference, methodReference)

    override val isMethod: Boolean = true
    /**
     * The name is read on first access and then cached.
     */
    override val name: String? by lazy { methodReference.name }
    /**
     * The nullable cast lets a call without a class expression yield null.
     */
    override val classReference: PhpTypedElement? get() = methodReference.classReference as PhpTypedElement?
    override val mainReference: PsiPolyVariantReference get() = methodReference

    /**
     * Class names come from the shared owner helper, with deep passed through.
     */
    override fun getPossibleClassFqn(deep: Boolean): List<String?>? {
        return methodReference.getOwnerPossibleClassFqn(deep)
    }
}
