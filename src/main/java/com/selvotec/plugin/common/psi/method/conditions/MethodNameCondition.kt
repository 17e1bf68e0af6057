/*
 * Matches an exact method name, both during completion and on a resolved function declaration.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.Function
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition

class MethodNameCondition(
    private val methodNames: Set<String>,
) : MethodCondition, ClassMethodCondition {
    constructor(
        vararg methodNames: String,
    ) : this(methodNames.toSet())

    override fun accept(context: CompletionContext): Boolean {
        // A null name or a context that is not a method call fails.
        return context.isMethod && methodNames.contains(context.name)
    }

    /**
     * There is no method check here: any Function whose name is in the set passes, including plain
     * functions.
     */
    override fun accept(owner: Function): Boolean {
        return methodNames.contains(owner.name)
    }
}
