package com.selvotec.plugin.common.completion

import com.intellij.psi.PsiElement

/**
 * Supplies completion strings and resolves a chosen string back to its declarations.
 */
interface CompletionData {
    val name: String
    fun getStrings(context: CompletionContext): List<CompletionString>

    /**
     * Strings passed here from [CommonStringCompletion.getGotoTargets] have already been run through
     * [CompletionStringTransformer.transformBack].
     */
    fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>?
}
