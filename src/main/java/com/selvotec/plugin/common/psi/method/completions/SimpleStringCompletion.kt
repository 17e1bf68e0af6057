/*
 * A completion contract that works directly on a PHP string literal. Implementers must supply
 * completion; goto targets default to null.
 */
package com.selvotec.plugin.common.psi.method.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression

interface SimpleStringCompletion {
    fun complete(literal: StringLiteralExpression, set: CompletionResultSet)
    fun getGotoTargets(literal: StringLiteralExpression): List<PsiElement>? {
        return null
    }
}
