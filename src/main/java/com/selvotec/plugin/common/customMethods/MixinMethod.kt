/*
 * Records mixin calls under the key prefix, source, "%", target. The source is the receiver's
 * class; the target is the first argument's class or, failing that, its static string value.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.common.helpers.getStaticStringValue

class MixinMethod(prefix: String): CustomMethod(prefix) {
    fun process(methodReference: MethodReference, calls: MutableList<Pair<String, PsiElement>>) {
        val source = methodReference.classReference?.type?.getPossibleClassFqn()
        val mixinArgumentIndex = 0
        val mixin = methodReference.getParameter(mixinArgumentIndex)
        if (source != null && mixin != null) {
            val target = (mixin as? PhpTypedElement)?.type?.getPossibleClassFqn() ?: mixin.getStaticStringValue()
            if (target != null) {
                calls.add("$prefix$source%$target" to methodReference)
                return
            }
        }

        // If the source or target cannot be resolved, the call is still recorded under prefix plus
        // "1".
        calls.add("$prefix${"1"}" to methodReference)
    }
}
