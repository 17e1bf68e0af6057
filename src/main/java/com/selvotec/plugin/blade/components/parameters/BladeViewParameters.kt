/*
 * Derives a view component's parameters from the variables its Blade file uses but does not
 * declare. The names attributes and slot are dropped from that set, and lookups go through
 * getVariableElement.
 */
package com.selvotec.plugin.blade.components.parameters

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selvotec.plugin.blade.variables.getAllViewVariables
import com.selvotec.plugin.blade.variables.getVariableElement

class BladeViewParameters(private val viewFile: PsiFile) : BladeComponentParameters {
    override fun all(): Set<String> {
        return viewFile.getAllViewVariables().nonDeclared
            .filterTo(HashSet()) { it != "attributes" && it != "slot" }
    }

    override fun getElementByName(parameterName: String): PsiElement? {
        return getVariableElement(viewFile, parameterName)
    }
}
