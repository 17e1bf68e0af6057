/*
 * Wraps another parameter set and exposes every name converted by getBladeTagNameFromClass. A
 * lookup by converted name finds the original inner name and resolves that.
 */
package com.selvotec.plugin.blade.components.parameters

import com.intellij.psi.PsiElement
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass

class KebabCaseViewParametersDecorator(private val inner: BladeComponentParameters) : BladeComponentParameters {
    override fun all(): Set<String> = inner.all().mapTo(HashSet()) { getBladeTagNameFromClass(it) }

    /**
     * If two inner names convert to the same form, whichever the set yields first is used.
     */
    override fun getElementByName(parameterName: String): PsiElement? = inner.all().find { getBladeTagNameFromClass(it) == parameterName }?.let(inner::getElementByName)
}
