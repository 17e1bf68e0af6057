/*
 * Contract for sources that return raw macro calls found through a PsiManager.
 */
package com.selvotec.plugin.helperCodeGeneration.macro

import com.intellij.psi.PsiManager

interface PackageCalls {
    fun getCalls(psiManager: PsiManager): List<RawMacroCall>
}
