/*
 * Bundles the PSI element under the caret with its parent, project and called function name, so
 * every completion handler reads the same position data. The plugin settings are fetched once for
 * each context. Position checks walk backwards over the parent's earlier siblings. A DOT token
 * there marks a dotted access, and such a position is valid only when at least one IDENTIFIER also
 * precedes it and every such identifier has non-empty text.
 */
package com.selvotec.plugin.twig

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.psi.util.siblings
import com.jetbrains.twig.TwigTokenTypes
import com.jetbrains.twig.elements.TwigFieldReference
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class TwigCompletionContext(
    val element: PsiElement,
    val project: Project,
    val parent: PsiElement,
    val calledFunction: String
) {
    val settings: LaravelIdeaSettings = LaravelIdeaSettings.getInstance(project)

    /**
     * True when the parent is itself a field reference or when a DOT precedes it, so both tree
     * shapes of a dotted access count.
     */
    val isInDeepObjectContext: Boolean get() = parent is TwigFieldReference || hasDotBefore()

    private fun hasDotBefore(): Boolean {
        val siblings = parent.siblings(forward = false, withSelf = false)
        return siblings.any { it.elementType == TwigTokenTypes.DOT }
    }

    fun allPrevIdentifiersValid(): Boolean {
        val siblings = parent.siblings(forward = false, withSelf = false)
        val siblings1 = siblings.filter { it.elementType == TwigTokenTypes.IDENTIFIER }
        val map = siblings1.all { it.textLength > 0 }
        return map
    }

    private fun prevIdentifiersExist(): Boolean {
        val siblings = parent.siblings(forward = false, withSelf = false)
        return siblings.any { it.elementType == TwigTokenTypes.IDENTIFIER }
    }


    fun isValidPosition(): Boolean {
        return if (!hasDotBefore()) {
            true
        } else {
            hasDotBefore() && prevIdentifiersExist() && allPrevIdentifiersValid()
        }
    }
}
