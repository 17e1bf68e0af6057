/*
 * A transformer that does nothing: transform returns the exact list it received and ignores the
 * target and range, so it can fill any place where a transformer is required.
 */
package com.selvotec.plugin.common.completion.transformers

import com.intellij.openapi.util.TextRange
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget

object EmptyCompletionStringTransformer : CompletionStringTransformer {
    override fun transform(
        strings: List<CompletionString>,
        target: CompletionTarget,
        range: TextRange?,
    ): List<CompletionString> {
        return strings
    }
}
