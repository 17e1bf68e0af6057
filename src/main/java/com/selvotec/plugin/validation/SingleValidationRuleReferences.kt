/*
 * Supplies one ValidationRuleReference for a string target, covering only the first word of its
 * contents.
 */
package com.selvotec.plugin.validation

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.validation.references.ValidationRuleReference

class SingleValidationRuleReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        val ruleName = target.contents.getFirstWord()
        // The range ends at begin plus the word's length, so an empty first word gives an empty
        // range.
        val begin = target.minimumStartOffset
        return listOf(
            ValidationRuleReference(
                target,
                ruleName,
                begin,
                begin + ruleName.length
            )
        )
    }
}
