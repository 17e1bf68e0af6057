/*
 * Offers route names in Twig and navigates from a route name to its declarations. Completion skips
 * names already written as strings in a neighbouring array literal.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.childrenOfType
import com.intellij.psi.util.elementType
import com.jetbrains.twig.TwigTokenTypes
import com.jetbrains.twig.elements.TwigElementTypes
import com.selvotec.plugin.routing.completions.RouteNameLookup
import com.selvotec.plugin.twig.TwigCompletionContext

class RouteNamesCompletion : TwigCompletion {
    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        // Route names already listed in the surrounding array literal are not offered again
        val exclusions = context.parent
            .childrenOfType<PsiElement>()
            .find { it.elementType == TwigElementTypes.ARRAY_LITERAL }
            ?.childrenOfType<PsiElement>()
            ?.filter { it.elementType == TwigElementTypes.ARRAY_VALUE }
            ?.mapNotNull {
                // Only array values with a string text token contribute; other values are dropped
                // by mapNotNull. If no array literal exists, the exclusion set is empty.
                it.childrenOfType<PsiElement>()
                    .find { c -> c.elementType == TwigTokenTypes.STRING_TEXT }
                    ?.text
            }
            ?.toSet() ?: emptySet()

        // For example, with ['home', 'login'] already present, every other known route name is
        // still offered.
        context.settings.routes
            .allNames
            .filterNot { exclusions.contains(it.name) }
            .forEach { set.addElement(RouteNameLookup(it)) }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement> {
        val routes = context.settings.routes
        val text = context.element.text
        // The element text is taken as the route name; all matching declarations are returned, or
        // an empty array if there are none.
        return routes.getRouteNameDeclarations(text).map { it.declaration }.toTypedArray()
    }

    companion object {
        val INSTANCE = RouteNamesCompletion()
    }
}
