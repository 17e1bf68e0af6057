/*
 * A predicate on a resolved call context that gates a completion payload.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

fun interface MethodCondition {
    fun accept(context: CompletionContext): Boolean
}
