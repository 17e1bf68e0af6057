/*
 * Combines completion conditions with logical AND: accept checks each stored condition in order
 * and stops at the first rejection. The companion factory flattens nested AND groups into one flat
 * list.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext
import java.util.LinkedList

internal class MethodConditionAll(private val collection: LinkedList<MethodCondition>) : MethodCondition {

    override fun accept(context: CompletionContext): Boolean {
        for (condition in this.collection) {
            if (!condition.accept(context)) {
                return false
            }
        }

        // An empty list accepts every context.
        return true
    }

    companion object {
        fun create(
            methodCondition: Array<out MethodCondition>,
        ): MethodCondition {
            // Nested MethodConditionAll instances are unpacked one level, so AND of (AND of a, b)
            // and c stores a, b, c.
            val conditions = methodCondition.flatMap {
                when (it) {
                    is MethodConditionAll -> it.collection
                    else -> listOf(it)
                }
            }.toList()

            return MethodConditionAll(LinkedList(conditions))
        }
    }
}
