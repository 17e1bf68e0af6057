/*
 * Accepts the argument under the cursor by its guessed parameter name or by its 1-based position.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

class ParameterConditionWithNames(
    private val parameterPositions: Set<Int> = emptySet(),
    private val parameterNames: Set<String> = emptySet(),
) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        // When names are configured and a name is guessed, the name alone decides. Otherwise the
        // position decides.
        if (this.parameterNames.isNotEmpty()) {
            val name = context.guessParameterName()
            if (name != null) {
                return this.parameterNames.contains(name)
            }
        }

        // Index 0 becomes position 1, and a null index never matches.
        return parameterPositions.contains(context.guessParameterIndex()?.plus(1))
    }
}
