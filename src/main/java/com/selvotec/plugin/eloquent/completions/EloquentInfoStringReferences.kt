/*
 * Finds references in two steps: the context overload resolves an EloquentInfoWrapper through the
 * factory passed to the constructor, then passes it with the target to the wrapper overload that
 * subclasses override.
 */
package com.selvotec.plugin.eloquent.completions

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

abstract class EloquentInfoStringReferences(protected val eloquentInfoWrapperFactory: (CompletionContext) -> EloquentInfoWrapper?): StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // A null wrapper stops lookup with no references, so the wrapper overload never gets null.
        val wrapper = eloquentInfoWrapperFactory.invoke(context) ?: return emptyList()
        return references(wrapper, target)
    }

    open fun references(wrapper: EloquentInfoWrapper, target: CompletionTarget): List<PsiReference> {
        return emptyList()
    }
}
