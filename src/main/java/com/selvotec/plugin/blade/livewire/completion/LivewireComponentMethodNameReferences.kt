/*
 * Turns a string argument into a single component method reference when the enclosing call is a
 * PHP method reference.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class LivewireComponentMethodNameReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // Any other kind of main reference yields an empty list, so no method-name reference is
        // attached.
        val methodReference = context.mainReference as? MethodReference ?: return emptyList()
        return listOf(LivewireComponentMethodNameReference(target, methodReference))
    }
}
