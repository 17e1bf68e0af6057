/*
 * Supplies PSI references for PHP string literals by passing them, with a lazily built completion
 * definition, to StringInParameterListCompletion.getReferences; subclasses can veto individual
 * literals through disabled.
 */
package com.selvotec.plugin.common.completion.providers

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringParameterCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences

abstract class BaseStringParameterReferenceProvider(
    getCompletion: () -> StringInParameterListCompletion<out StringReferences>,
) : PsiReferenceProvider() {
    /**
     * Created on first request, so the factory runs once per provider.
     */
    private val completion by lazy { getCompletion() }

    override fun getReferencesByElement(
        psiElement: PsiElement,
        context: ProcessingContext,
    ): Array<PsiReference> {
        // Any other element, and any disabled literal, gets the shared empty array instead of
        // null.
        val expression = psiElement as? StringLiteralExpression ?: return PsiReference.EMPTY_ARRAY
        if (disabled(expression)) return PsiReference.EMPTY_ARRAY

        return StringInParameterListCompletion.getReferences(completion as StringParameterCompletion<out StringReferences>, expression)
    }

    protected abstract fun disabled(element: StringLiteralExpression): Boolean
}
