/*
 * Builds key-prefix suggestions once, when constructed: each known key goes through
 * getAllBeforeWithSuffixIfExists with '.', empty results are dropped, a dot is appended, and each
 * is expanded by getAllCompletionsKeys, with duplicates removed twice.
 */
package com.selvotec.plugin.translation.ui

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.TextFieldCompletionProvider
import com.selvotec.plugin.common.getAllCompletionsKeys
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getAllBeforeWithSuffixIfExists
import icons.LaravelIcons

class TranslationKeyCompletionProvider(settings: LaravelIdeaSettings) : TextFieldCompletionProvider() {
    private val completions = settings.translationsFetch.getAllKeyValues()
        .map { getAllBeforeWithSuffixIfExists(it.key, '.', "") }
        .filter { it.isNotEmpty() }
        .map { "$it." }
        .distinct()
        .flatMap { getAllCompletionsKeys(it) }
        .distinct()

    /**
     * Adds every stored entry on each call, whatever text, offset or prefix it receives.
     */
    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        result.addAllElements(completions.map { SimpleLookup(it, LaravelIcons.translation) })
    }
}
