/*
 * Entry point for Twig completion and go-to-declaration. Both paths do the same steps: classify
 * the token under the caret, pick a provider for that context, and ask it for a completion context
 * and then a completion. The result either fills the completion result set or is returned as go-to
 * targets. A null at any step ends the request with nothing, and nothing is offered while the
 * project is indexing.
 */
package com.selvotec.plugin.twig.providers

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.psi.util.siblings
import com.intellij.util.ProcessingContext
import com.jetbrains.twig.TwigTokenTypes
import com.selvotec.plugin.common.GotoHandler

class TwigCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {

    /**
     * Caret positions that detectCurrentContext can report. chooseContextCompletion maps each one
     * to a single provider, or to none.
     */
    enum class TwigContextUnderCaret {
        /**
         * Caret is inside function attribute
         */
        PARAMETER,

        /**
         * Caret is inside `{{}}` after variable path
         */
        PRINT,

        /**
         * Caret is inside filter function name
         */
        FILTER,

        /**
         * Any token that is not string text, an identifier or whitespace. No provider handles it.
         */
        UNKNOWN
    }

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {

        val completingElement = completionParameters.position

        // Returns with no suggestions during indexing or when the context is unknown.
        val completionProvider = chooseContextCompletion(completingElement) ?: return

        val completionContext = completionProvider.getCompletionContext(completionParameters.position) ?: return

        val completion = completionProvider.getCompletion(completionContext) ?: return

        // The completion adds its items straight to the result set, so nothing is returned here.
        completion.complete(completionContext, completionResultSet)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {

        // Follows the same chain as addCompletions. The pairs carry the provider and context
        // forward, and a null at any step yields null instead of targets. The offset is not used.
        return chooseContextCompletion(sourceElement)
            ?.let { completion -> completion.getCompletionContext(sourceElement)?.let { Pair(completion, it) } }
            ?.let { (completion, context) -> completion.getCompletion(context)?.let { Pair(context, it) } }
            ?.let { (context, it) ->  it.goTo(context)}
    }

    private fun chooseContextCompletion(completingElement: PsiElement): AutocompleteProvider? {

        // Index-based lookups are unavailable in dumb mode, so both completion and go-to stop here
        // until indexing ends.
        if (DumbService.isDumb(completingElement.project)) {
            return null
        }

        return when (detectCurrentContext(completingElement)) {
            TwigContextUnderCaret.PARAMETER -> TwigLaravelHelperParametersCompletionProvider.INSTANCE
            TwigContextUnderCaret.PRINT -> IdentifiersCompletionProvider.INSTANCE
            TwigContextUnderCaret.FILTER -> TwigFilterCompletionProvider.INSTANCE
            TwigContextUnderCaret.UNKNOWN -> null
        }
    }

    companion object {
        fun detectCurrentContext(element: PsiElement): TwigContextUnderCaret {

            // This check comes first: text inside a string literal is treated as a function
            // argument.
            if( element.elementType == TwigTokenTypes.STRING_TEXT) {
                return TwigContextUnderCaret.PARAMETER
            }

            // Whitespace is classified the same way as an identifier.
            if(element.elementType in listOf(TwigTokenTypes.IDENTIFIER, TwigTokenTypes.WHITE_SPACE)){

                // Looks only at earlier siblings. A FILTER token anywhere before the element means
                // filter context; otherwise it is print context.
                if (element.siblings(forward = false, withSelf = false).any {
                        it.elementType == TwigTokenTypes.FILTER
                    }) {
                    return TwigContextUnderCaret.FILTER
                }
                return TwigContextUnderCaret.PRINT
            }

            return TwigContextUnderCaret.UNKNOWN
        }
    }
}
