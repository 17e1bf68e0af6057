/*
 * Accepts a context whose call receiver, traced back through chained method calls for up to 25
 * levels, ends at a variable with one of the given names.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext

class RecursiveVariableNameCondition(vararg variableName: String) : MethodCondition {
    private val variableNames = variableName.toSet()

    override fun accept(context: CompletionContext): Boolean {
        return context.classReference?.let { isVariableName(classReference = it, depth = 25) } ?: false
    }

    private fun isVariableName(classReference: PsiElement, depth: Int): Boolean {
        if (depth <= 0) {
            return false
        }

        return when {
            // A variable with another name falls through to false rather than recursing, and any
            // element other than a variable or method call also rejects.
            classReference is Variable && variableNames.contains(classReference.name) -> true
            classReference is MethodReference -> isVariableName(classReference = classReference.classReference ?: return false, depth - 1)

            else -> false
        }
    }
}
