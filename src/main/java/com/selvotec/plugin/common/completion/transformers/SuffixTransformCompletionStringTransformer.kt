/*
 * Keeps the candidates whose lookup ends with the suffix and strips that suffix from each one, so
 * later steps see the shorter text; transformBack appends the suffix again, turning "foo" into
 * "fooBar" when the suffix is "Bar".
 */
package com.selvotec.plugin.common.completion.transformers

import com.intellij.openapi.util.TextRange
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget

class SuffixTransformCompletionStringTransformer(private val suffix: String) : CompletionStringTransformer {
    override fun transform(strings: List<CompletionString>, target: CompletionTarget, range: TextRange?) = strings
        .filter { it.lookup.endsWith(suffix) }
        .map { it.cloneWithNewLookup(it.lookup.removeSuffix(suffix)) }

    override fun transformBack(s: String) = s + suffix
}
