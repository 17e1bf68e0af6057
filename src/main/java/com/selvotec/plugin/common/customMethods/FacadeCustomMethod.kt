/*
 * Records the first argument of a method call as prefix + key, but only when the call's receiver
 * matches. A static class reference must match `staticFqn` exactly. A variable matches either by
 * name in `variableNames` or by having a type listed in `dynamicFqn`. Any other typed receiver
 * matches by type alone. The key comes from `ClassConstants.getIndexStringKey`, which receives the
 * `indexing` flag. When that returns null, the call is dropped.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.helpers.ClassConstants

class FacadeCustomMethod(prefix: String, private val staticFqn: Set<String>, private val dynamicFqn: Set<String>, private val variableNames: Set<String> = setOf()) :
    CustomMethod(prefix, true) {
    /**
     * For example, "Gate" becomes the static names "\\Gate" and
     * "\\Illuminate\\Support\\Facades\\Gate".
     */
    constructor(prefix: String, facadeName: String, classFqn: Set<String>) : this(prefix, setOf("\\$facadeName", "\\Illuminate\\Support\\Facades\\$facadeName"), classFqn)

    fun process(
        methodReference: MethodReference,
        calls: MutableList<Pair<String, PsiElement>>,
        indexing: Boolean,
    ) {
        if (!accept(methodReference)) return

        methodReference.getParameter(0)?.let {
            // The `return` exits `process` itself, so an argument without a key adds nothing; the
            // entry points at the argument rather than the whole call.
            val key = ClassConstants.getIndexStringKey(it, indexing) ?: return
            calls.add(Pair(prefix + key, it))
        }
    }

    // Matches static facade calls, known variable names, or receivers typed as one of the dynamic classes
    private fun accept(functionReference: MethodReference): Boolean {
        return when (val classReference = functionReference.classReference) {
            is ClassReference -> {
                // Plain set lookup, so the fqn must match one entry character for character.
                return classReference.fqn in staticFqn
            }

            is Variable -> {
                // The variable-name test ignores the type, so `$router` matches even when its type
                // is unknown.
                return classReference.name in variableNames || classReference.type.types.any { it in dynamicFqn }
            }

            is PhpTypedElement -> return classReference.type.types.any { it in dynamicFqn }
            else -> false
        }
    }
}
