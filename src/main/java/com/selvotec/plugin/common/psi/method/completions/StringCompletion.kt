/*
 * A completion contract driven by a resolved call context and a target. Both members default to
 * doing nothing, with null meaning no goto targets.
 */
package com.selvotec.plugin.common.psi.method.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget

interface StringCompletion {
    fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
    }

    fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        return null
    }
}
