/*
 * Walks a PSI tree and reports each string literal that sits directly in a parameter list whose
 * position the page-name completion condition accepts. It passes the literal's contents and the
 * literal itself to the callback.
 */
package com.selvotec.plugin.packages.inertia.usages

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.packages.inertia.InertiaPagesCompletion

class InertiaPhpCallsVisitor(private val process: (String, PsiElement) -> Unit) : PsiRecursiveElementWalkingVisitor() {
    override fun visitElement(element: PsiElement) {
        // Non-string elements are descended into, while string literals are handled here and not
        // recursed into.
        if (element !is StringLiteralExpression) return super.visitElement(element)

        val param = element.parent
        // Strings whose parent is not a parameter list are ignored.
        if (param !is ParameterList) return
        if (!InertiaPagesCompletion.parameterCondition.accept(ParameterListCompletionContext.create(param, element))) return

        process(element.contents, element)
    }
}
