/*
 * Combines completion conditions with logical OR, checking them in order and returning at the
 * first acceptance. An empty collection rejects every context.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

internal class MethodConditionAny(private val collection: Collection<MethodCondition>) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        for (condition in this.collection) {
            if (condition.accept(context)) {
                return true
            }
        }

        return false
    }
}
