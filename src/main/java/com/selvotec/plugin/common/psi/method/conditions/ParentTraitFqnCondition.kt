/*
 * Accepts completion when any class the receiver may resolve to contains one of the configured
 * traits. Each candidate name is resolved through the PHP index, and a null candidate list rejects
 * at once.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.containsTrait

class ParentTraitFqnCondition(
    fqnList: Collection<String>,
) : MethodCondition {
    /**
     * Normalized once at construction rather than on every call.
     */
    private val traitFqnList = fqnList.map { it.getNormalizedNamespace() }.toSet()

    override fun accept(context: CompletionContext): Boolean {
        val fqn = context.getPossibleClassFqn() ?: return false
        return fqn.any {
            PhpIndex.getInstance(context.project)
                .getAnyByFQN(it)
                .any { phpClass -> phpClass.containsTrait(traitFqnList) }
        }
    }
}
