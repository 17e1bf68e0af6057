/*
 * Supplies PSI references for a string by handing the literal to
 * ValidationCompletionProvider.buildReferences; targets that are not string literals get none.
 */
package com.selvotec.plugin.validation

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class MultipleValidationRuleReferences : StringReferences {
    override fun references(
        context: CompletionContext,
        target: CompletionTarget,
    ): List<PsiReference> {
        // A null or non-literal target ends here with an empty list, before any references are
        // built.
        val element = target.element as? StringLiteralExpression ?: return emptyList()

        return ValidationCompletionProvider.buildReferences(element, null, false)
    }
}
