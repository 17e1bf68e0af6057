/*
 * Turns a list of spec strings, such as filter:hasPrefix:get|set, into one
 * CompletionStringTransformer and keeps the order of the list.
 */
package com.selvotec.plugin.common.completion.transformers

import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.getDelimitedListWithEscaping

object CompletionTransformerFactory {
    /**
     * Filter values are lists delimited by |, while the two transform entries take their value
     * whole.
     */
    val namesMap = mapOf<String, (String) -> CompletionStringTransformer>(
        "filter:hasPrefix" to { value -> PrefixFilterCompletionStringTransformer(value.getDelimitedListWithEscaping("|")) },
        "filter:hasSuffix" to { value -> SuffixFilterCompletionStringTransformer(value.getDelimitedListWithEscaping("|")) },
        "filter:contains" to { value -> ContainsFilterCompletionStringTransformer(value.getDelimitedListWithEscaping("|")) },
        "filter:doesntContain" to { value -> DoesntContainFilterCompletionStringTransformer(value.getDelimitedListWithEscaping("|")) },
        "transform:removePrefix" to { value -> PrefixTransformCompletionStringTransformer(value) },
        "transform:removeSuffix" to { value -> SuffixTransformCompletionStringTransformer(value) })

    /**
     * Each entry is matched by startsWith against the names in map order, and the first hit wins;
     * entries that match no name are dropped silently.
     */
    fun create(list: List<String>): CompletionStringTransformer = list
        .mapNotNull { value ->
            namesMap.entries.firstOrNull { (name, _) -> value.startsWith(name) }?.let { (name, create) ->
                create(value.removePrefix("$name:"))
            }
        }.let { transformers ->
            when {
                // No recognised entries gives EmptyCompletionStringTransformer, one gives that
                // transformer itself, and two or more are wrapped in
                // MultiCompletionStringTransformer.
                transformers.isEmpty() -> null
                else ->
                    if (transformers.size == 1) transformers.first()
                    else MultiCompletionStringTransformer(transformers)
            }
        } ?: EmptyCompletionStringTransformer
}
