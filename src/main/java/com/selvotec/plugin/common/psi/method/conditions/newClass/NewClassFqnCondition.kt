/*
 * Accepts a completion context when the class created by new, or named by an attribute, has one of
 * a set of fully qualified names. The companion factories pair that check with a
 * parameter-position condition.
 */
package com.selvotec.plugin.common.psi.method.conditions.newClass

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll

class NewClassFqnCondition(classFqn: Collection<String>) : MethodCondition {
    constructor(vararg classFqn: String) : this(classFqn.toList())
    constructor(classFqn: List<Fqn>) : this(classFqn.map { it.value })

    /**
     * Names are normalized once at construction with getNormalizedNamespace. The reference's fqn
     * is compared against this set as it is.
     */
    private val classFqnSet = classFqn.map(String::getNormalizedNamespace).toSet()
    override fun accept(context: CompletionContext): Boolean {
        // A missing reference element rejects, as does an element that is neither a new-expression
        // nor an attribute, or a reference without an fqn.
        val fqn = context.referenceElement
            ?.getNewClassReference()
            ?.fqn ?: return false

        return classFqnSet.contains(fqn)
    }

    companion object {
        /**
         * Wraps this class check and a ParameterCondition for the given position in conditionAll.
         */
        fun createWithParameter(parameterPosition: Int, vararg classFqn: String): MethodCondition {
            return conditionAll(
                NewClassFqnCondition(classFqn.toList()),
                ParameterCondition(parameterPosition)
            )
        }

        fun createWithParameter(parameterPosition: Int, classFqn: List<Fqn>): MethodCondition {
            return conditionAll(
                NewClassFqnCondition(classFqn.toList()),
                ParameterCondition(parameterPosition)
            )
        }
    }
}
