/*
 * Attaches references to PHP string literals using the dynamic config reference settings, so those
 * strings resolve to their targets.
 */
package com.selvotec.plugin.extension.customConfig

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class CustomConfigReferenceProvider : PsiReferenceProvider() {
    override fun getReferencesByElement(psiElement: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Non-string elements get the shared empty array, never null.
        val stringLiteral = psiElement as? StringLiteralExpression ?: return PsiReference.EMPTY_ARRAY

        val settings = LaravelIdeaSettings.getInstance(psiElement.project).dynamicConfig

        // This reads the references section of the settings, which is separate from the completion
        // section used by the completion provider.
        return StringInParameterListCompletion.getReferences(
            settings.references.completion,
            stringLiteral
        )
    }
}
