/*
 * Accepts a context when any class the context reports as possible for the call is in the
 * normalized set of names.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace

class StaticClassFqnCondition(fqnList: Collection<String>, private val deep: Boolean) : MethodCondition {
    /**
     * The vararg form always passes deep as false to getPossibleClassFqn.
     */
    constructor(vararg fqn: String) : this(fqn.toList(), false)

    private val classFqn = fqnList
        .map { it.getNormalizedNamespace() }
        .toSet()

    override fun accept(context: CompletionContext): Boolean {
        return context.getPossibleClassFqn(deep)?.any { classFqn.contains(it) } ?: false
    }
}
