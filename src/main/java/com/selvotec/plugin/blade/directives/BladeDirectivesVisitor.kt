package com.selvotec.plugin.blade.directives

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.php.blade.psi.BladeDirectiveElementType
import com.jetbrains.php.blade.psi.BladePsiDirective
import com.selvotec.plugin.blade.getFirstBladeParameterValue

/**
 * Walks the tree and passes every directive of the given types with a non-empty first parameter value
 * to [visitor]; walking stops as soon as [visitor] returns false.
 */
class BladeDirectivesVisitor(
    private val types: Set<BladeDirectiveElementType>,
    private val visitor: (BladePsiDirective, String) -> Boolean,
) : PsiRecursiveElementWalkingVisitor() {
    /**
     * A missing parameter returns before super.visitElement and skips the directive's children. A
     * missing parameter text only skips the visitor call, and the children are still walked.
     */
    override fun visitElement(element: PsiElement) {
        if (element is BladePsiDirective && element.directiveElementType in types) {
            val parameter = element.parameter ?: return
            val parameterText = parameter.parameterText
            val content = if (parameterText != null) parameterText.getFirstBladeParameterValue() else null
            // A null or empty first value never reaches visitor, so it cannot stop the walk.
            if (!content.isNullOrEmpty() && !visitor(element, content)) {
                stopWalking()
            }
        }
        super.visitElement(element)
    }

    // Whitespace and comments hold no directives, so they are skipped.
    override fun visitWhiteSpace(space: PsiWhiteSpace) {
    }

    override fun visitComment(comment: PsiComment) {
    }
}
