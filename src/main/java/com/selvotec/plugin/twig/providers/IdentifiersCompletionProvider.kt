/*
 * Handles the print context. It wraps the element under the caret in a completion context and
 * hands both completion and go-to-declaration to the shared IdentifiersCompletion instance.
 */
package com.selvotec.plugin.twig.providers

import com.intellij.psi.PsiElement
import com.selvotec.plugin.twig.TwigCompletionContext
import com.selvotec.plugin.twig.completions.IdentifiersCompletion
import com.selvotec.plugin.twig.completions.TwigCompletion

class IdentifiersCompletionProvider: AutocompleteProvider {

    override fun getCompletionContext(sourceElement: PsiElement): TwigCompletionContext {

        // Records the element's own text as the called function and keeps its parent, so the
        // completion can inspect what surrounds the caret.
        return TwigCompletionContext(
            element = sourceElement,
            project = sourceElement.project,
            parent = sourceElement.parent,
            calledFunction = sourceElement.text.toString()
        )
    }

    /**
     * Builds its own context from the element, so go-to works from a bare PSI element.
     */
    override fun getGotoTargets(sourceElement: PsiElement): Array<PsiElement> {
        val context = getCompletionContext(sourceElement)

        return IdentifiersCompletion.INSTANCE.goTo(context)
    }

    /**
     * Ignores the context and always returns the same completion.
     */
    override fun getCompletion(context: TwigCompletionContext): TwigCompletion = IdentifiersCompletion.INSTANCE

    companion object {
        /**
         * The class has no fields, and TwigCompletionProvider reuses this one instance.
         */
        val INSTANCE = IdentifiersCompletionProvider()
    }

}
