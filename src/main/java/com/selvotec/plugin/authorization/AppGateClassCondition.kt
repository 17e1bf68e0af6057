/*
 * Accepts a completion context only when its class reference is a function call whose first
 * argument is a ::class constant naming a class in gateClassNames. Any other shape returns false.
 */
package com.selvotec.plugin.authorization

import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition

class AppGateClassCondition : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        val reference = context.classReference as? FunctionReference ?: return false
        if (reference.parameters.isEmpty()) {
            return false
        }
        val parameter = reference.parameters[0]
        // The lastChild text must be class, so Gate::class passes but any other constant on Gate
        // does not.
        if (parameter !is ClassConstantReference || parameter.lastChild?.text != "class") {
            return false
        }

        // A firstChild that is not a ClassReference yields null, which is never in the set.
        return (parameter.firstChild as? ClassReference)?.fqn in gateClassNames
    }
}
