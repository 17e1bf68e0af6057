/*
 * Keeps only the candidates whose lookup starts with at least one of the given prefixes, leaving
 * them unchanged; an empty prefix list drops every candidate, while an empty string in the list
 * keeps them all.
 */
package com.selvotec.plugin.common.completion.transformers

import com.intellij.openapi.util.TextRange
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget

class PrefixFilterCompletionStringTransformer(private val prefixes: List<String>) : CompletionStringTransformer {
    override fun transform(strings: List<CompletionString>, target: CompletionTarget, range: TextRange?) =
        strings.filter { string -> prefixes.any { string.lookup.startsWith(it) } }
}
