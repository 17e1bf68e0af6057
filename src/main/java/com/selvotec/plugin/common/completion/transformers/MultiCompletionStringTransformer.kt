/*
 * Chains several transformers into one: transform passes the strings through each transformer in
 * list order, with each step receiving the previous step's output and the same target and range.
 */
package com.selvotec.plugin.common.completion.transformers

import com.intellij.openapi.util.TextRange
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget
import com.lorlalin.plugin_pack.mapReduce

class MultiCompletionStringTransformer(private val transformers: List<CompletionStringTransformer>) :
    CompletionStringTransformer {
    override fun transform(
        strings: List<CompletionString>,
        target: CompletionTarget,
        range: TextRange?,
    ): List<CompletionString> {
        return transformers.mapReduce(strings) { acc, transformer ->
            transformer.transform(acc, target, range)
        }
    }

    override fun transformBack(s: String): String {
        // The steps are undone in reverse order so that the last change is undone first; with
        // prefix steps "a" then "b", transform turns "abx" into "x", and transformBack rebuilds
        // "bx" and then "abx".
        return transformers.reversed().mapReduce(s) { acc, transformer ->
            transformer.transformBack(acc)
        }
    }
}
