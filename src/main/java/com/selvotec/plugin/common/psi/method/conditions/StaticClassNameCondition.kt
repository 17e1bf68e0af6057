/*
 * Accepts a context when any possible class for the call, reduced to its short name, is one of the
 * given names.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getClassNameFromFqn

class StaticClassNameCondition(private val classNames: Set<String>) : MethodCondition {
    constructor(vararg classNames: String) : this(classNames.toSet())

    override fun accept(context: CompletionContext): Boolean {
        // Deep lookup is never requested, and a null entry yields a null name that the set never
        // contains.
        return context.getPossibleClassFqn(false)?.any { classNames.contains(it?.getClassNameFromFqn()) } ?: false
    }
}
