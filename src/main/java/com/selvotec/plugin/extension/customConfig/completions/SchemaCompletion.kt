/*
 * Offers one fixed schema URL as the only completion for a JSON string literal; the literal's text
 * is ignored, so every call suggests the same value.
 */
package com.selvotec.plugin.extension.customConfig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.lookups.SimpleLookup

class SchemaCompletion : JsonLiteralCompletion{
    override fun complete(
        literal: JsonStringLiteral,
        set: CompletionResultSet
    ) {
        set.addElement(SimpleLookup("https://schemas.example/schema/config-v2.json"))
    }
}
