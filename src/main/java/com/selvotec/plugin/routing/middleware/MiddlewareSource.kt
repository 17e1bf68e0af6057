/*
 * Contract for one provider of middleware names and their navigation targets.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.psi.PsiElement

interface MiddlewareSource {
    val middleware: Collection<String>
    fun getMiddlewareSourceElement(name: String, fullName: String): List<PsiElement>?
}
