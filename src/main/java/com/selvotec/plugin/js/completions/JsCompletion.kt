/*
 * Defines the hooks a JavaScript string-literal handler can override: goTo returns navigation
 * targets, or null by default, and complete adds nothing by default.
 */
package com.selvotec.plugin.js.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.psi.PsiElement

interface JsCompletion{
    fun goTo(literal:JSLiteralExpression):Array<PsiElement>?{
        return null
    }

    fun complete(literal:JSLiteralExpression,set:CompletionResultSet){

    }
}
