/*
 * Passes reference lookup for validation strings to a ValidationCompletionProvider that is created
 * once per provider and reused for every element. The processing context is not passed on.
 */
package com.selvotec.plugin.validation

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

// References of validation rule names and parameters in validation strings
class ValidationReferenceProvider : PsiReferenceProvider() {
    private val provider = ValidationCompletionProvider()

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
        provider.getReferencesByElement(element)
}
