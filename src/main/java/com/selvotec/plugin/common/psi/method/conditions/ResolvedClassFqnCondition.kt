/*
 * Accepts a method-call context when the receiver's inferred type, or the class that owns any
 * resolved target of the call, matches one of the given fully qualified class names. The type
 * check runs first, and resolution is only the fallback.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.looksLikeARealClassFqn

class ResolvedClassFqnCondition(classNames: Set<String>) : MethodCondition {
    constructor(vararg className: String) : this(className.toSet())

    /**
     * Names pass through getNormalizedNamespace once here, so each accept call only does set
     * lookups.
     */
    private val classFqn = classNames
        .map { it.getNormalizedNamespace() }
        .toSet()

    override fun accept(context: CompletionContext): Boolean {
        if (!context.isMethod) {
            return false
        }

        val classReference = context.classReference

        // Only type strings that pass looksLikeARealClassFqn take part in this shortcut.
        if (classReference?.type?.types?.any { it.looksLikeARealClassFqn() && classFqn.contains(it) } == true) {
            return true
        }

        val mainReference = context.mainReference ?: return false
        // Several targets may come back; one whose containing class is in the set is enough, and
        // targets that are not class members never match.
        val results = mainReference.multiResolve(true) ?: return false
        return results.any {
            val element = it.element
            if (element is PhpClassMember) {
                element.containingClass?.fqn?.let { fqn -> classFqn.contains(fqn) } == true
            } else {
                false
            }
        }
    }
}
