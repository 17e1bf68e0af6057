/*
 * Matches function calls, never method calls, by exact short name against the configured set.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

class FunctionNameCondition(
    private val functionNames: Set<String>,
) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        return !context.isMethod && context.name in functionNames
    }
}
