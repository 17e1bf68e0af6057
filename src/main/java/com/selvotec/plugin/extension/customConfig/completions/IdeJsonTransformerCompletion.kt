/*
 * Suggests each transformer name in CompletionTransformerFactory.namesMap, with a colon appended,
 * for the completions.transformers value.
 */
package com.selvotec.plugin.extension.customConfig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.json.psi.JsonStringLiteral
import com.selvotec.plugin.common.completion.transformers.CompletionTransformerFactory
import com.selvotec.plugin.common.lookups.SimpleLookup

class IdeJsonTransformerCompletion : JsonLiteralCompletion {
    override fun complete(literal: JsonStringLiteral, set: CompletionResultSet) {
        set.addAllElements(CompletionTransformerFactory.namesMap.keys.map{ SimpleLookup("$it:") })
    }
}
