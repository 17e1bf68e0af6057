/*
 * Offers two bulk completion entries that insert the names of all given Eloquent fields at once,
 * one laid out horizontally and one vertically, both quoted with the target's quote character and
 * shown with the Eloquent icon. INSTANCE is one shared provider that keeps no state.
 */
package com.selvotec.plugin.eloquent.references.allFields

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.allValues.AllStringsHorizontalLookup
import com.selvotec.plugin.common.lookups.allValues.AllStringsVerticalLookup
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import icons.LaravelIcons

class SimpleValuesAllFieldsLookupProvider: AllFieldsLookupProvider {
    override fun getCompletions(fields: List<EloquentField>, target: CompletionTarget): List<LookupElement> {
        // A single field gains nothing from a bulk entry, so zero or one field yields no
        // suggestions.
        if (fields.size < 2) return emptyList()

        val horizontal= AllStringsHorizontalLookup(
            "Add All Fields (Horizontal)",
            fields.map { it.name },
            target.quoteChar,
            LaravelIcons.eloquent
        ).finalElement
        val vertical = AllStringsVerticalLookup(
            target.element,
            "Add All Fields (Vertical)",
            fields.map { it.name },
            target.quoteChar,
            LaravelIcons.eloquent
        ).finalElement
        return listOf(horizontal, vertical)
    }

    companion object {
        val INSTANCE = SimpleValuesAllFieldsLookupProvider()
    }
}
