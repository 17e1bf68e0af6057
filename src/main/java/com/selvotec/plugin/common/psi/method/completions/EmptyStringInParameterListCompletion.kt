/*
 * Never calls the callback, so it can fill a StringParameterCompletion slot without offering
 * anything.
 */
package com.selvotec.plugin.common.psi.method.completions

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext

class EmptyStringInParameterListCompletion<T : Any>(
) : StringParameterCompletion<T> {
    // Provides no completions.
    override fun processCompletions(element: PsiElement, process: (CompletionContext, T) -> Unit) {
    }
}
