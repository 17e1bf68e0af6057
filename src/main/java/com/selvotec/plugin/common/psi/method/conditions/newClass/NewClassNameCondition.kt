/*
 * Accepts a completion context when the short name of the created or attribute class, as written
 * in the reference, appears in a given list.
 */
package com.selvotec.plugin.common.psi.method.conditions.newClass

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition

class NewClassNameCondition(
    private val classNames: Collection<String>
): MethodCondition {
    constructor(vararg classFqn: String) : this(classFqn.toList())

    override fun accept(context: CompletionContext): Boolean {
        val name = context.referenceElement
            ?.getNewClassReference()
            ?.name ?: return false

        // The match is exact and case-sensitive.
        return classNames.contains(name)
    }
}
