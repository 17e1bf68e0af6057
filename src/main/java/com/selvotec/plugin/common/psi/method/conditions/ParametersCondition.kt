/*
 * Accepts when the guessed argument index, shifted to 1-based, is in the set. Index 2 checks
 * position 3, and a null index never matches.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

class ParametersCondition(
    private val parameterPositions: Set<Int>,
) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        return parameterPositions.contains(context.guessParameterIndex()?.plus(1))
    }
}
