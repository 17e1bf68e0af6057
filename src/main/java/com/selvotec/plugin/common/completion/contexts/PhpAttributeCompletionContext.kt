/*
 * Treats an argument of a PHP attribute as an argument of the attribute class's constructor. It
 * reports the method name as `__construct` with the class taken from the attribute's class
 * reference. It has no main reference, so resolution has to go through the class instead.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getOwnerPossibleClassFqn

class PhpAttributeCompletionContext(
    private val phpAttribute: PhpAttribute,
    parameter: PsiElement,
) : ParameterListOwnerCompletionContext(phpAttribute, parameter) {

    private val constructorName = "__construct"

    override val name: String
        get() = constructorName

    override val isMethod: Boolean
        get() = true

    override val classReference: PhpTypedElement?
        get() = phpAttribute.classReference

    override val mainReference: PsiPolyVariantReference?
        get() = null

    /**
     * The class FQN is derived from the attribute owner, consistent with reporting the constructor
     * as the called method.
     */
    override fun getPossibleClassFqn(deep: Boolean): List<String>? {
        return phpAttribute.getOwnerPossibleClassFqn(deep)
    }
}
