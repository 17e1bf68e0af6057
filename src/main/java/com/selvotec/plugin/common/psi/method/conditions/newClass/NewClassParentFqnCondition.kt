/*
 * Accepts when the created or attribute class is one of the given names, or when the PHP index
 * shows that it extends, implements or uses one of them.
 */
package com.selvotec.plugin.common.psi.method.conditions.newClass

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.isExtendsOrImplementsOrUse
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition

class NewClassParentFqnCondition(classFqn: Collection<String>) : MethodCondition {
    private val classFqnSet = classFqn.map(String::getNormalizedNamespace).toSet()
    override fun accept(context: CompletionContext): Boolean {
        val fqn = context.referenceElement
            ?.getNewClassReference()
            ?.fqn ?: return false

        // A direct match returns before any index lookup.
        if (classFqnSet.contains(fqn)) {
            return true
        }
        
        // Every class the index holds under this fqn is checked, and one hit is enough. A name the
        // index does not know rejects.
        return PhpIndex.getInstance(context.project)
            .getClassesByFQN(fqn)
            .any { it.isExtendsOrImplementsOrUse(classFqnSet) }
    }
}
