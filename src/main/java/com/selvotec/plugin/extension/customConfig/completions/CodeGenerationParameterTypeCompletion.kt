/*
 * Offers each key in CustomParameter.allKeys as a plain completion; the provider selects this
 * class for codeGenerations.parameters.type, and goTo stays at the interface default of null.
 */
package com.selvotec.plugin.extension.customConfig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.json.psi.JsonStringLiteral
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomParameter

class CodeGenerationParameterTypeCompletion : JsonLiteralCompletion {
    override fun complete(literal: JsonStringLiteral, set: CompletionResultSet) {
        set.addAllElements(CustomParameter.allKeys.map { SimpleLookup(it) })
    }
}
