/*
 * Keeps the candidates whose lookup starts with the prefix and strips that prefix from each one,
 * so later steps see the shorter text; transformBack adds the prefix again, turning "Bar" into
 * "fooBar" when the prefix is "foo".
 */
package com.selvotec.plugin.common.completion.transformers

import com.intellij.openapi.util.TextRange
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget

class PrefixTransformCompletionStringTransformer(private val prefix: String) : CompletionStringTransformer {
    override fun transform(strings: List<CompletionString>, target: CompletionTarget, range: TextRange?) = strings
        .filter { it.lookup.startsWith(prefix) }
        .map { it.cloneWithNewLookup(it.lookup.removePrefix(prefix)) }

    override fun transformBack(s: String) = prefix + s
}
