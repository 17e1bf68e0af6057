/*
 * Walks a PSI tree and calls a callback for each element of a given type. The callback cannot stop
 * the walk, so every non-skipped element is visited.
 */
package com.selvotec.plugin.common.psi.visitors

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.templateLanguages.OuterLanguageElement

class RecursiveFilteringWalkingVisitor<T>(
    private val filteringClass: Class<T>,
    private val process: (T) -> Unit
) : PsiRecursiveElementWalkingVisitor() {
    override fun visitElement(element: PsiElement) {
        if (filteringClass.isInstance(element)) {
            process(filteringClass.cast(element))
        }
        // Children are visited after the element itself, so matches arrive parent before child.
        super.visitElement(element)
    }

    // Whitespace, comments and outer language elements are skipped
    override fun visitWhiteSpace(space: PsiWhiteSpace) {}

    /**
     * Like visitWhiteSpace, this override keeps comments away from visitElement, so they are
     * neither matched nor walked.
     */
    override fun visitComment(comment: PsiComment) {}

    override fun visitOuterLanguageElement(element: OuterLanguageElement) {}
}
