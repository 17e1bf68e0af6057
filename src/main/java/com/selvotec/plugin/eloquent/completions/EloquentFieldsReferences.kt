/*
 * Builds the field-name reference for an Eloquent string literal once the inherited step has
 * resolved a wrapper from the completion context. The single reference covers a range starting at
 * the start of the literal's contents, and it is handed the field fetcher, duplicate finder,
 * lookup factory and all-fields provider. The with-methods return new instances through copy and
 * leave the receiver unchanged, so a configured instance can be shared while variants are derived
 * from it.
 */
package com.selvotec.plugin.eloquent.completions

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.allFields.AllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.EmptyAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.EloquentFieldFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentFieldsReferences(
    private val fieldFetcher: EloquentFieldFetcher,
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
    private val allFieldsLookupProvider: AllFieldsLookupProvider = EmptyAllFieldsLookupProvider.INSTANCE,
): EloquentInfoStringReferences(wrapperFactory) {

    override fun references(wrapper: EloquentInfoWrapper, target: CompletionTarget): List<PsiReference> {
        val begin = target.minimumStartOffset
        // The range runs from the target's minimum start offset for the length of what
        // getFirstWord returns for the contents; with a start offset of 10 and a five-character
        // first word it spans 10 to 15.
        val end = begin + target.contents.getFirstWord().length
        return listOf(EloquentFieldReference(target, wrapper, TextRange(begin, end), fieldFetcher, duplicateFinder, lookupElementFactory, allFieldsLookupProvider))
    }

    /**
     * Works like a data class copy: each argument defaults to this instance's value, so callers
     * override only what they name.
     */
    fun copy(
        fieldFetcher: EloquentFieldFetcher = this.fieldFetcher,
        duplicateFinder: DuplicateFinder = this.duplicateFinder,
        lookupElementFactory: StringLiteralLookupElementFactory = this.lookupElementFactory,
        wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = this.wrapperFactory,
        allFieldsLookupProvider: AllFieldsLookupProvider = this.allFieldsLookupProvider,
    ): EloquentFieldsReferences {
        // The wrapper factory also goes to the base class constructor, so the copy resolves
        // wrappers with it.
        return EloquentFieldsReferences(fieldFetcher, duplicateFinder, lookupElementFactory, wrapperFactory, allFieldsLookupProvider)
    }

    /**
     * Each with-method swaps one dependency through copy and keeps the rest.
     */
    fun withFieldFetcher(fieldFetcher: EloquentFieldFetcher): EloquentFieldsReferences {
        return copy(fieldFetcher = fieldFetcher)
    }

    fun withDuplicateFinder(duplicateFinder: DuplicateFinder): EloquentFieldsReferences {
        return copy(duplicateFinder = duplicateFinder)
    }

    fun withLookupElementFactory(lookupElementFactory: StringLiteralLookupElementFactory): EloquentFieldsReferences {
        return copy(lookupElementFactory = lookupElementFactory)
    }

    fun withWrapperFactory(wrapperFactory: (CompletionContext) -> EloquentInfoWrapper?): EloquentFieldsReferences {
        return copy(wrapperFactory = wrapperFactory)
    }

    fun withAllFieldsLookupProvider(allFieldsLookupProvider: AllFieldsLookupProvider): EloquentFieldsReferences {
        return copy(allFieldsLookupProvider = allFieldsLookupProvider)
    }
}
