/*
 * Matches a call of a variable as a function. The context must be named __invoke and its class
 * reference must be a Variable whose name is listed. Any other reference kind or name is rejected.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext

class FunctionAsVariableCondition(
    private val variableNames: Set<String>,
) : MethodCondition {
    constructor(vararg variableNames: String) : this(variableNames.toSet())

    override fun accept(context: CompletionContext): Boolean {
        if (context.name == "__invoke") {
            if ((context.classReference as? Variable)?.name in variableNames) {
                return true
            }
        }
        return false
    }
}
