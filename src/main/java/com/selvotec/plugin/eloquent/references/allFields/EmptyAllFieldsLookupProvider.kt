/*
 * Provider that offers no all-fields lookup: it returns an empty list for every input, and
 * INSTANCE is one shared instance holding no state.
 */
package com.selvotec.plugin.eloquent.references.allFields

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.eloquent.meta.field.EloquentField

class EmptyAllFieldsLookupProvider: AllFieldsLookupProvider {
    override fun getCompletions(fields: List<EloquentField>, target: CompletionTarget): List<LookupElement> = listOf()

    companion object {
        val INSTANCE = EmptyAllFieldsLookupProvider()
    }
}
