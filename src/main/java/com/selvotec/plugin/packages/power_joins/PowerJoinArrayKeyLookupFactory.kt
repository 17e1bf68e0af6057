package com.selvotec.plugin.packages.power_joins

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.ArrayKeyLookup
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import icons.LaravelIcons

/**
 * Builds array-key lookup items for power-join completions, passing extra text through to
 * ArrayKeyLookup. By default that text is ` => fn($join) => $join->`, written after the key.
 */
class PowerJoinArrayKeyLookupFactory(
    private val additionalText: String = " => fn(\$join) => \$join->",
) : StringLiteralLookupElementFactory {
    companion object {
        /**
         * Shared default instance, used by PowerJoinCompletions for its array-key style lookups.
         */
        val INSTANCE = PowerJoinArrayKeyLookupFactory()
    }

    override fun create(string: CompletionString, target: CompletionTarget): LookupElement {
        // Takes the lookup text and gray hint from the completion string and the quote character
        // from the target, so the key matches the surrounding literal.
        return ArrayKeyLookup(string.lookup, target.quoteChar, LaravelIcons.laravel, additionalText, string.grayText)
    }
}
