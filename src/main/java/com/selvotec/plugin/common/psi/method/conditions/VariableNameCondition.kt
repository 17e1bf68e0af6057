/*
 * Accepts only when the call's receiver is itself a variable with exactly the given name; chained
 * calls are not looked through.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext

class VariableNameCondition(private val variableName: String) : MethodCondition {

    override fun accept(context: CompletionContext): Boolean {
        val classReference = context.classReference ?: return false

        return classReference is Variable && classReference.name == variableName
    }
}
