/*
 * Supplies a view name for completion by starting at the context's class reference and walking
 * back along a chained call until it reaches a `view(...)` function call or a method named in the
 * view-method set. It then reads that call's first argument as a string literal. The result is
 * null when there is no class reference, when the chain ends elsewhere, when the depth runs out,
 * or when the first argument is not a string.
 */
package com.selvotec.plugin.views.viewName

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getStringValue

class ParentViewCallViewNameFetcher : ViewNameFetcher {
    override fun get(context: CompletionContext): String? {
        val classReference = context.classReference ?: return null

        val parent = recursiveGetViewMethod(classReference)

        // Only argument 0 is read, so for `make('emails.welcome')` the result is `emails.welcome`;
        // a variable or any other non-string first argument gives null.
        return parent?.getParameter(0)?.getStringValue()?.value
    }

    /**
     * Walks up a method call chain (at most [depth] levels) until it reaches
     * a `view(...)` function call or a call of one of the view methods.
     */
    private fun recursiveGetViewMethod(classReference: PsiElement, depth: Int = 20): FunctionReference? {
        // Each hop up the chain lowers depth by one, so at most 20 method references are visited
        // before giving up.
        if (depth <= 0) return null

        return when (classReference) {
            is FunctionReferenceImpl -> {
                // A function reference matches only when it is named `view`; any other function
                // name ends the search with null, because there is no receiver to follow.
                when (classReference.name) {
                    "view" -> classReference
                    else -> null
                }
            }
            is MethodReference -> {
                // For `$m->markdown('x')->with(...)`, starting at `with` recurses to its receiver
                // `markdown`, which is in the set, so that call is returned and 'x' becomes the
                // view name.
                when (classReference.name) {
                    in viewMethods -> classReference
                    else -> recursiveGetViewMethod(classReference.classReference ?: return null, depth - 1)
                }
            }
            else -> null
        }
    }

    companion object {
        /**
         * Shared instance, so callers need not create their own fetcher.
         */
        val INSTANCE = ParentViewCallViewNameFetcher()

        private val viewMethods = setOf(
            "view",
            "render",
            "make",
            "markdown",
            "text",
            "template",
            "send",
            "plain",
            "html",
            "raw"
        )
    }
}
