/*
 * Matches plain function calls whose reference fqn is in the configured set; method contexts and
 * references that are not a PhpReference are rejected. Configured names pass through
 * getNormalizedNamespace, while the reference fqn is compared as returned.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.PhpReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace

class FunctionFqnCondition(
    fqn: Set<String>,
) : MethodCondition {
    private val functionFqn = fqn.map { it.getNormalizedNamespace() }.toSet()

    override fun accept(context: CompletionContext): Boolean {
        if (context.isMethod) {
            return false
        }
        val referenceFqn = (context.referenceElement as? PhpReference)?.fqn ?: return false
        return referenceFqn in functionFqn
    }
}
