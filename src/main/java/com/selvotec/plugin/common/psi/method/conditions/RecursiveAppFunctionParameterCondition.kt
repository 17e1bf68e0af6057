/*
 * Accepts when a method-call chain bottoms out in app(...) whose first argument is a string
 * literal equal to the configured parameter. For example, app('cache')->store()->get() matches
 * with parameter "cache".
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext

class RecursiveAppFunctionParameterCondition(
    private val parameter: String,
) : MethodCondition {
    /**
     * A context without a class reference is rejected.
     */
    override fun accept(context: CompletionContext): Boolean = context.classReference?.check() ?: false

    /**
     * Follows classReference links downward. The depth limit of 25 ends very long chains with
     * false instead of recursing further.
     */
    private fun PsiElement.check(depth: Int = 25): Boolean {
        if (depth <= 0) {
            return false
        }

        // MethodReference is tested first because in the PHP PSI it is also a FunctionReference.
        // Reversing these checks would treat method calls as function calls.
        if (this is MethodReference) {
            val reference = this.classReference ?: return false
            return reference.check(depth - 1)
        }

        if (this is FunctionReference) {
            if (this.name != "app") {
                return false
            }

            if (this.parameters.isEmpty()) {
                return false
            }

            // contents is the literal text without quotes. A non-literal first argument, such as a
            // variable, fails.
            return (this.parameters[0] as? StringLiteralExpression)?.contents == this@RecursiveAppFunctionParameterCondition.parameter
        }

        return false
    }
}
