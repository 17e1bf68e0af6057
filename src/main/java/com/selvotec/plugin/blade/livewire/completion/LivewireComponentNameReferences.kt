/*
 * Supplies exactly one Livewire component name reference for every string target, without
 * consulting the completion context, so no filtering happens here.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class LivewireComponentNameReferences : StringReferences {
    override fun references(
        context: CompletionContext,
        target: CompletionTarget,
    ): List<PsiReference> = listOf(LivewireComponentNameReference(target))
}
