/*
 * Exposes a PHP class's constructor parameter names as component parameters; a class without a
 * constructor gives an empty set and null lookups.
 */
package com.selvotec.plugin.blade.components.parameters

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass

class BladeComponentClassParameters(private val phpClass: PhpClass) : BladeComponentParameters {
    override fun all(): Set<String> {
        return phpClass.constructor?.let { constructor ->
            constructor.parameters?.mapTo(HashSet()) { it.name }
        } ?: emptySet()
    }

    /**
     * Matches the parameter name exactly, without case conversion.
     */
    override fun getElementByName(parameterName: String): PsiElement? = phpClass.constructor?.parameters?.find { it.name == parameterName }
}
