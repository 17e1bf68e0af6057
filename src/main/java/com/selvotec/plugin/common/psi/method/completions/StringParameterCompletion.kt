/*
 * Reports through a callback each payload that applies to a PSI element, together with its
 * completion context.
 */
package com.selvotec.plugin.common.psi.method.completions

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext

interface StringParameterCompletion<T : Any> {
    fun processCompletions(
        element: PsiElement,
        process: (CompletionContext, T) -> Unit,
    )
}
