/*
 * Matches contexts whose class reference is a ClassReference with one of the given facade names,
 * written either globally or under Illuminate\Support\Facades.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.ClassReference
import com.selvotec.plugin.common.completion.CompletionContext

class FacadeNameCondition(vararg facade: String) : MethodCondition {

    /**
     * For "Cache" the set holds \Cache and \Illuminate\Support\Facades\Cache. The comparison
     * against the reference's fqn is exact.
     */
    private val facadeClassNames: Set<String> = facade
        .flatMap { listOf("\\$it", "\\Illuminate\\Support\\Facades\\$it") }
        .toSet()

    override fun accept(context: CompletionContext): Boolean {
        val className = (context.classReference as? ClassReference)?.fqn
            ?: return false
        return className in facadeClassNames
    }
}
