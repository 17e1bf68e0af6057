/*
 * Context for a call seen as a FunctionReference; the reference itself serves as the main
 * reference and as the source of the name and the class names.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class FunctionReferenceCompletionContext(
    private val functionReference: FunctionReference, parameter: PsiElement
) : ParameterListOwnerCompletionContext(functionReference, parameter) {
    /**
     * isMethod is false even for a MethodReference, although classReference still returns that
     * method's class expression and is otherwise null.
     */
    override val isMethod: Boolean = false
    /**
     * The name is read on first access and then cached.
     */
    override val name: String? by lazy { functionReference.name }
    override val classReference: PhpTypedElement? get() = (functionReference as? MethodReference)?.classReference as PhpTypedElement?
    override val mainReference: PsiPolyVariantReference get() = functionReference

    /**
     * Class names come from the shared owner helper, with deep passed through.
     */
    override fun getPossibleClassFqn(deep: Boolean): List<String?>? {
        return functionReference.getOwnerPossibleClassFqn(deep)
    }
}
