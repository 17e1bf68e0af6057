/*
 * Takes a 1-based argument position. Position 2 matches guessed index 1, and a null index never
 * matches.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

class ParameterCondition(
    private val parameterPosition: Int,
) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        return context.guessParameterIndex() == (parameterPosition - 1)
    }
}
