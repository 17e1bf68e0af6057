/*
 * Handles the filter-name context. It wraps the element under the caret in a completion context
 * and hands both completion and go-to-declaration to the shared FilterCompletion instance.
 */
package com.selvotec.plugin.twig.providers

import com.intellij.psi.PsiElement
import com.selvotec.plugin.twig.TwigCompletionContext
import com.selvotec.plugin.twig.completions.FilterCompletion
import com.selvotec.plugin.twig.completions.TwigCompletion

class TwigFilterCompletionProvider: AutocompleteProvider {

    override fun getCompletionContext(sourceElement: PsiElement): TwigCompletionContext {
        // The element's text becomes the called function, and its parent is kept for the
        // completion to inspect.
        return TwigCompletionContext(
            element = sourceElement,
            project = sourceElement.project,
            parent = sourceElement.parent,
            calledFunction = sourceElement.text.toString()
        )
    }

    /**
     * Builds a fresh context from the element, so go-to needs no prior completion call.
     */
    override fun getGotoTargets(sourceElement: PsiElement): Array<PsiElement> {
        val context = getCompletionContext(sourceElement)

        return FilterCompletion.INSTANCE.goTo(context)
    }

    /**
     * Ignores the context and always returns FilterCompletion.
     */
    override fun getCompletion(context: TwigCompletionContext): TwigCompletion = FilterCompletion.INSTANCE

    companion object {
        /**
         * The class has no fields, and TwigCompletionProvider reuses this one instance for every
         * filter request.
         */
        val INSTANCE = TwigFilterCompletionProvider()
    }

}
