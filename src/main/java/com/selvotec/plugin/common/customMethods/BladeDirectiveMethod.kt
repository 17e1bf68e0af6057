/*
 * When a call passes the Blade facade condition, the key read from its first argument gets this
 * method's prefix and is paired with that argument in the shared calls list.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.blade.BladeFacade
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.helpers.ClassConstants

class BladeDirectiveMethod(prefix: String) : CustomMethod(prefix, true) {
    fun process(methodReference: MethodReference, calls: MutableList<Pair<String, PsiElement>>, indexing: Boolean) {
        if (BladeFacade.staticBladeFacadeCondition.accept(MethodReferenceCompletionContext(methodReference))) {
            // A call with no first argument, or one whose argument gives no key, adds nothing.
            val parameter = methodReference.getParameter(0) ?: return
            val key = ClassConstants.getIndexStringKey(parameter, indexing) ?: return
            calls.add(Pair(prefix + key, parameter))
        }
    }
}
