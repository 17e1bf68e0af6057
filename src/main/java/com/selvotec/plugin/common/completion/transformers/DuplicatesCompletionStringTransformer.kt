/*
 * Removes every completion candidate whose lookup text the duplicate finder reports for the given
 * target and range, keeping the remaining candidates in their original order.
 */
package com.selvotec.plugin.common.completion.transformers

import com.intellij.openapi.util.TextRange
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder

class DuplicatesCompletionStringTransformer(
    private val duplicateFinder: DuplicateFinder
) : CompletionStringTransformer {
    override fun transform(strings: List<CompletionString>, target: CompletionTarget, range: TextRange?): List<CompletionString> {
        val duplicates = duplicateFinder.findDuplicates(target, range)
        // A null or empty result from the finder returns the incoming list itself rather than a
        // filtered copy.
        if (duplicates.isNullOrEmpty()) return strings

        return strings.filter { it.lookup !in duplicates }
    }
}
