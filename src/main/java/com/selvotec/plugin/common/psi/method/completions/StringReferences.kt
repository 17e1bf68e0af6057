/*
 * Turns a string target, seen in a given call context, into PSI references.
 */
package com.selvotec.plugin.common.psi.method.completions

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget

interface StringReferences {
    fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference>
}
