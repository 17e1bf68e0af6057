/*
 * `get` starts recursion at depth zero. The three-argument overload copies a result's dependencies
 * into the caller's collection and returns only the text, or null.
 */
package com.selvotec.plugin.common.stringValues

import com.intellij.psi.PsiElement

abstract class StringValueResolver {
    fun get(element: PsiElement?): StringValue? = recursiveGet(element, 0)
    abstract fun recursiveGet(psiElement: PsiElement?, depth: Int): StringValue?
    fun recursiveGet(psiElement: PsiElement?, depth: Int, dependencies: MutableCollection<Any>): String? {
        val res = recursiveGet(psiElement, depth)
        if (res != null) {
            dependencies.addAll(res.dependencies)
            return res.value
        } else
            return null
    }
}
