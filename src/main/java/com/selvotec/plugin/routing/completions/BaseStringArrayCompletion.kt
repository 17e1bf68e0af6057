/*
 * Base for completions that offer a fixed list of strings supplied by a subclass, hiding entries
 * the duplicate finder reports as already present (array keys by default). In simple mode it adds
 * plain lookups; otherwise it adds array-key lookups built with the target's quote character.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookup
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

abstract class BaseStringArrayCompletion(
    private val simple: Boolean,
    private val duplicateFinder: DuplicateFinder = ArrayKeysDuplicateFinder.INSTANCE
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val duplicates = duplicateFinder.findDuplicates(target)

        if (simple) {
            set.addAllElements(
                getSimpleLookups().filterNot { duplicates.contains(it.lookupString) }
            )

            // Returning here keeps simple mode from also adding the array-key lookups.
            return
        }

        set.addAllElements(
            getLookups(target.quoteChar).filterNot { duplicates.contains(it.value) }
        )
    }

    private fun getSimpleLookups(): List<LookupElement> = getList().map { SimpleLookup(it, LaravelIcons.resource) }

    private fun getLookups(quoteChar: Char): List<ArrayKeyLookup> = getList().map {
        ArrayKeyLookup(it, quoteChar, LaravelIcons.resource)
    }

    /**
     * Subclasses supply the raw strings; their order is kept in the lookups.
     */
    protected abstract fun getList(): List<String>
}
