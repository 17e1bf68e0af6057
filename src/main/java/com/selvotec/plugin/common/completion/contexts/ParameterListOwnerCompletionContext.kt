/*
 * Shared base for completion contexts whose call element owns its arguments directly. Subclasses
 * supply name, class and reference details, and this base answers parameter lookup, count, index
 * and name from the owner's own parameters instead of from a separate parameter list.
 */
package com.selvotec.plugin.common.completion.contexts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.selvotec.plugin.common.completion.CompletionContext

abstract class ParameterListOwnerCompletionContext(
    private val owner: ParameterListOwner,
    private val parameter: PsiElement,
) : CompletionContext(owner.project, owner) {

    override fun getParameter(index: Int): PsiElement? {
        return owner.getParameter(index)
    }

    override fun getParameterAmount(): Int {
        return owner.parameters.size
    }

    /**
     * Matching is by equality with the owner's direct parameters, so an element nested inside an
     * argument expression yields null.
     */
    override fun guessParameterIndex(): Int? {
        owner.parameters.forEachIndexed { index, element ->
            if (element == parameter) {
                return index
            }
        }

        return null
    }

    override fun guessParameterName(): String? {
        return ParameterListImpl.getNameIdentifier(parameter)?.text
    }
}
