/*
 * Offers one lookup that inserts every given field as an array key whose value reads the
 * same-named property of $this. For example, field "title" becomes key "title" with value
 * "$this->title", quoted with the target's quote character. It returns nothing for fewer than two
 * fields.
 */
package com.selvotec.plugin.eloquent.references.allFields

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.allValues.ArrayAllKeysLookup
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import icons.LaravelIcons

class JsonResourceAllFieldsLookupProvider: AllFieldsLookupProvider {
    override fun getCompletions(fields: List<EloquentField>, target: CompletionTarget): List<LookupElement> {
        if (fields.size < 2) return listOf()

        return listOf(
            ArrayAllKeysLookup(
                target.element,
                "Add All Fields",
                fields.map { it.name to "\$this->${it.name}" },
                target.quoteChar,
                LaravelIcons.eloquent
            ).finalElement
        )
    }

    companion object {
        val INSTANCE = JsonResourceAllFieldsLookupProvider()
    }
}
