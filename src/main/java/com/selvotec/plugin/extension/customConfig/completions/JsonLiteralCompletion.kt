/*
 * Contract for one ide.json value handler: complete must add suggestions, and goTo is optional.
 */
package com.selvotec.plugin.extension.customConfig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement

interface JsonLiteralCompletion {
    fun complete(literal: JsonStringLiteral, set: CompletionResultSet)
    /**
     * The default of null means the handler offers no navigation targets.
     */
    fun goTo(literal: JsonStringLiteral): Collection<PsiElement>? = null
}
