/*
 * Accepts method calls whose name starts with the prefix and is strictly longer, so with "get" the
 * name "getName" passes but "get" does not.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext

class MethodPrefixCondition(
    private val prefix: String,
) : MethodCondition {
    override fun accept(context: CompletionContext): Boolean {
        return context.isMethod &&
            (context.name?.let { it.length > prefix.length && it.startsWith(prefix) } ?: false)
    }
}
