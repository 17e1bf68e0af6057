/*
 * Contract for one caret context: build a completion context from a PSI element, choose a
 * completion for it, or resolve go-to targets.
 */
package com.selvotec.plugin.twig.providers

import com.intellij.psi.PsiElement
import com.selvotec.plugin.twig.TwigCompletionContext
import com.selvotec.plugin.twig.completions.TwigCompletion

interface AutocompleteProvider {

    fun getCompletionContext(sourceElement: PsiElement): TwigCompletionContext?

    fun getGotoTargets(sourceElement: PsiElement): Array<PsiElement>?

    fun getCompletion(context: TwigCompletionContext): TwigCompletion?

}
