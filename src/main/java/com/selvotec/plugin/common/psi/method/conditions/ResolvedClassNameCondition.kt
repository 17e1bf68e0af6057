/*
 * Mirrors the fully qualified variant but compares short class names, so classes sharing a short
 * name in different namespaces all match.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.looksLikeARealClassFqn

class ResolvedClassNameCondition(private val classNames: Set<String>) : MethodCondition {
    constructor(vararg classNames: String) : this(classNames.toSet())

    override fun accept(context: CompletionContext): Boolean {
        if (!context.isMethod) {
            return false
        }

        val classReference = context.classReference

        // Receiver type strings are reduced with getClassNameFromFqn before lookup, while the
        // given names are used as they are, with no normalization.
        if (classReference?.type?.types?.any { it.looksLikeARealClassFqn() && classNames.contains(it.getClassNameFromFqn()) } == true) {
            return true
        }

        val mainReference = context.mainReference ?: return false
        val results = mainReference.multiResolve(true) ?: return false
        return results.any {
            val element = it.element
            if (element is PhpClassMember) {
                // A resolved member matches when its containing class's short name is in the set.
                element.containingClass?.name?.let { name -> classNames.contains(name) } == true
            } else {
                false
            }
        }
    }

}
