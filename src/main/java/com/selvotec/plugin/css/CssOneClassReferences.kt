/*
 * Produces exactly one class reference covering the target's defaultRange, without splitting on
 * spaces.
 */
package com.selvotec.plugin.css

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class CssOneClassReferences : StringReferences {
    override fun references(
        context: CompletionContext,
        target: CompletionTarget
    ): List<PsiReference> {
        // The whole default range is treated as a single class name, even if it contains spaces.
        return listOf(CssClassLiteralReference(target, target.defaultRange))
    }
}
