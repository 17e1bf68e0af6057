/*
 * Contract for listing a component's parameter names and resolving one name to its element.
 */
package com.selvotec.plugin.blade.components.parameters

import com.intellij.psi.PsiElement

interface BladeComponentParameters {
    fun all(): Set<String>
    fun getElementByName(parameterName: String): PsiElement?
}
