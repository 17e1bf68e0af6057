/*
 * Supplies Twig filter completions and navigation from one fixed list of references: class
 * methods, a facade prefix and a global function. Completion goes through the project TwigService
 * cache under the key "filters" and returns quietly when the service is unavailable. Navigation
 * asks each reference for targets matching the called function name through the PHP index and
 * merges the results.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.twig.TwigCompletionContext
import com.selvotec.plugin.twig.TwigService
import com.selvotec.plugin.twig.completions.references.ClassMethodReference
import com.selvotec.plugin.twig.completions.references.CompletionReference
import com.selvotec.plugin.twig.completions.references.FacadeCompletionReference
import com.selvotec.plugin.twig.completions.references.FunctionCompletionReference

class FilterCompletion : TwigCompletion {
    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        val instance = TwigService.getInstance(context.project) ?: return
        // A Twig filter receives the filtered value as its first argument, so the hints omit that
        // parameter.
        instance.getLookupHints(
            key = "filters",
            skipFirstParameter = true,
            completions = completions
        ).map { it.toLookupElement() }.let { set.addAllElements(it) }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement> {
        val phpIndex = PhpIndex.getInstance(context.project)
        // References returning null are dropped and the rest flattened, so an unmatched name gives
        // an empty array rather than null.
        return completions.mapNotNull { it.getGoToTarget(context.calledFunction, phpIndex) }.flatten().toTypedArray()
    }

    companion object {
        val INSTANCE = FilterCompletion()

        /**
         * Each entry pairs a template-side name with a PHP target. For example, studly_case pairs
         * with class Str and its method studly, str_ pairs with the Str class as a whole, and get
         * pairs with the function data_get.
         */
        private val completions: List<CompletionReference> = listOf(
            ClassMethodReference(
                "studly_case",
                "\\Illuminate\\Support\\Str",
                "studly"
            ),
            ClassMethodReference(
                "camel_case",
                "\\Illuminate\\Support\\Str",
                "camel"
            ),
            ClassMethodReference(
                "snake_case",
                "\\Illuminate\\Support\\Str",
                "snake"
            ),
            FacadeCompletionReference(
                "str_",
                "\\Illuminate\\Support\\Str"
            ),
            ClassMethodReference(
                "trans",
                "\\Illuminate\\Contracts\\Translation\\Translator",
                "get"
            ),
            ClassMethodReference(
                "trans_choice",
                "\\Illuminate\\Contracts\\Translation\\Translator",
                "choice"
            ),
            FunctionCompletionReference(
                "get",
                "\\data_get"
            ),
        )
    }
}
