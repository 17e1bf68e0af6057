/*
 * Links a range inside a string literal to a field of the Eloquent model that the wrapper
 * supplies. Resolution looks up a field by the text in that range. Completion asks the injected
 * fetcher for fields and drops the names the duplicate finder reports for this range. It then adds
 * whatever extra lookups the all-fields provider builds from the remaining fields. The lookup
 * factory and the all-fields provider default to shared instances, so most callers pass only the
 * target, wrapper, fetcher and finder.
 */
package com.selvotec.plugin.eloquent.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.references.RangedReference
import com.selvotec.plugin.eloquent.references.allFields.AllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.EmptyAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.EloquentFieldFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentFieldReference(
        target: CompletionTarget,
        private val wrapper: EloquentInfoWrapper,
        range: TextRange,
        private val fieldFetcher: EloquentFieldFetcher,
        private val duplicateFinder: DuplicateFinder,
        private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
        private val allFieldsLookupProvider: AllFieldsLookupProvider = EmptyAllFieldsLookupProvider.INSTANCE
) : RangedReference(target, range) {
    /**
     * Covers the target's default range for callers that do not split the string.
     */
    constructor(
            target: CompletionTarget,
            wrapper: EloquentInfoWrapper,
            fieldFetcher: EloquentFieldFetcher,
            duplicateFinder: DuplicateFinder,
            lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
            allFieldsLookupProvider: AllFieldsLookupProvider = EmptyAllFieldsLookupProvider.INSTANCE
    ) : this(target, wrapper, target.defaultRange, fieldFetcher, duplicateFinder, lookupElementFactory, allFieldsLookupProvider)

    /**
     * Returns null when the wrapper yields no model info or no field has that name.
     */
    override fun resolve(): PsiElement? =
            wrapper.eloquentInfo()?.findFieldByName(target.getString(range))?.psiElement

    override fun getCanonicalText(): String = "Eloquent field"

    override fun getVariants(): Array<out Any> {
        // Without model info there is no completion at all, not even from the all-fields provider.
        val currentInfo = wrapper.eloquentInfo() ?: return arrayOf()
        // These are names already written elsewhere in the same string, so they are not offered
        // again.
        val duplicateFieldNames = duplicateFinder.findDuplicates(target, rangeInElement)
        val fields = fieldFetcher.getFields(currentInfo).filter { it.name !in duplicateFieldNames }

        // Each lookup carries the field name and its type text. The all-fields provider sees only
        // the filtered list, so it also skips duplicates.
        return (fields.map { lookupElementFactory.create(CompletionString(it.name, it.type.toString()), target) } +
                allFieldsLookupProvider.getCompletions(fields, target))
                .toTypedArray()

    }
}
