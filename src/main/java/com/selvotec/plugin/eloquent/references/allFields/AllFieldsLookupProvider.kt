/*
 * Contract for turning a model's field list and the completion target into extra lookup elements;
 * an implementation may return an empty list.
 */
package com.selvotec.plugin.eloquent.references.allFields

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.eloquent.meta.field.EloquentField

interface AllFieldsLookupProvider {
    fun getCompletions(
        fields: List<EloquentField>,
        target: CompletionTarget
    ): List<LookupElement>
}
