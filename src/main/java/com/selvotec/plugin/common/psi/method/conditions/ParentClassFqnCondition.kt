/*
 * Accepts when the receiver class, or a function's enclosing class, is a configured type or
 * extends, implements or uses one. Names are normalized once at construction. Completion tries a
 * direct set lookup before resolving each candidate through the PHP index and walking its
 * hierarchy.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.isExtendsOrImplementsOrUse
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition

class ParentClassFqnCondition(fqnList: Collection<String>) : MethodCondition, ClassMethodCondition {
    constructor(vararg fqn: String) : this(fqn.toList())

    /**
     * Normalized through getNormalizedNamespace so that candidates and hierarchy checks compare
     * against one form.
     */
    private val classFqnList = fqnList.map { it.getNormalizedNamespace() }.toSet()

    override fun accept(context: CompletionContext): Boolean {
        val fqn = context.getPossibleClassFqn()
        return when {
            null == fqn -> false

            // A direct hit on any candidate name skips the index lookup.
            fqn.any { classFqnList.contains(it) } -> true

            else -> fqn.any {
                PhpIndex.getInstance(context.project)
                    .getAnyByFQN(it)
                    .any { phpClass -> phpClass.isExtendsOrImplementsOrUse(classFqnList) }
            }
        }
    }

    override fun accept(owner: Function): Boolean {
        // A function with no enclosing PhpClass is rejected.
        return PsiTreeUtil.getParentOfType(owner, PhpClass::class.java)?.isExtendsOrImplementsOrUse(classFqnList) ?: false
    }
}
