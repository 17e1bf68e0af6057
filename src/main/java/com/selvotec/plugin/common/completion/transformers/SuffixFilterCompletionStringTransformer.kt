/*
 * Keeps only the candidates whose lookup ends with at least one of the given suffixes, leaving
 * them unchanged; an empty suffix list drops every candidate, while an empty string in the list
 * keeps them all.
 */
package com.selvotec.plugin.common.completion.transformers

import com.intellij.openapi.util.TextRange
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget

class SuffixFilterCompletionStringTransformer(private val suffixes: List<String>) : CompletionStringTransformer {
    override fun transform(strings: List<CompletionString>, target: CompletionTarget, range: TextRange?) =
        strings.filter { string -> suffixes.any { string.lookup.endsWith(it) } }
}
