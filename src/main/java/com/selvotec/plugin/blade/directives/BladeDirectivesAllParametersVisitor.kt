package com.selvotec.plugin.blade.directives

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.blade.psi.BladePsiDirective
import com.selvotec.plugin.blade.getAllBladeParameterValues

/**
 * Walks the tree and passes every directive of the given types together with all its parameter values
 * to [visitor]; walking stops as soon as [visitor] returns false.
 */
class BladeDirectivesAllParametersVisitor(
    private val types: Set<IElementType>,
    private val visitor: (BladePsiDirective, List<String>) -> Boolean,
) : PsiRecursiveElementWalkingVisitor() {
    /**
     * A matching directive with no parameter, parameter text or parsed values returns before
     * super.visitElement, so its children are not walked.
     */
    override fun visitElement(element: PsiElement) {
        if (element is BladePsiDirective && types.contains(element.directiveElementType)) {
            val parameter = element.parameter ?: return
            val parameterText = parameter.parameterText ?: return
            val allBladeParameterValues = parameterText.getAllBladeParameterValues() ?: return
            // An empty values list still reaches visitor. Once visitor returns false, stopWalking
            // ends the walk after this element.
            if (!visitor(element, allBladeParameterValues)) {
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
