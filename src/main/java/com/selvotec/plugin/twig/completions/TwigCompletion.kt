/*
 * Contract for Twig providers: complete adds lookup entries to the result set, and goTo returns
 * navigation targets or null.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.twig.TwigCompletionContext

interface TwigCompletion {
    fun complete(context: TwigCompletionContext, set: CompletionResultSet)
    fun goTo(context: TwigCompletionContext): Array<PsiElement>?
}
