/*
 * Accepts a completion context when the call's receiver, followed back through chained method
 * calls, names one of a fixed set of fully qualified classes. The receiver can match as a direct
 * class reference or through any PHP type inferred for a typed element.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.completion.CompletionContext

class RecursiveFacadeClassNameCondition(private val classFqn: Set<String>) : MethodCondition {
    companion object {
        fun createByFacadeName(vararg facadeNames: String): RecursiveFacadeClassNameCondition {
            // Each facade name yields two spellings, so "Cache" becomes "\Cache" and
            // "\Illuminate\Support\Facades\Cache".
            val set = facadeNames
                .flatMap { listOf("\\" + it, "\\Illuminate\\Support\\Facades\\" + it) }
                .toSet()

            return RecursiveFacadeClassNameCondition(set)
        }
    }

    override fun accept(context: CompletionContext): Boolean {
        return context.classReference?.let { isClassName(classReference = it, 25) } ?: false
    }

    private fun isClassName(classReference: PsiElement, depth: Int): Boolean {
        // Starting from 25, at most 25 elements of a chain are examined before the walk gives up
        // and rejects.
        if (depth <= 0) {
            return false
        }

        return when (classReference) {
            is MethodReference -> isClassName(classReference = classReference.classReference ?: return false, depth - 1)
            is ClassReference -> classFqn.contains(classReference.fqn)
            is PhpTypedElement -> classReference.type.types.any { classFqn.contains(it) }
            else -> false
        }
    }
}
