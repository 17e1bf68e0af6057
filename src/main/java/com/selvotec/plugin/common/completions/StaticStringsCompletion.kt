/*
 * Offers a fixed list of strings as completion entries by building its data from a plain
 * collection and handing it to CommonStringCompletion. The two collection-based constructors both
 * delegate to the constructor taking CompletionData, so every path reaches the same super call.
 * Callers choose between passing a ready transformer or a DuplicateFinder that gets wrapped in
 * one.
 */
package com.selvotec.plugin.common.completions

import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.transformers.DuplicatesCompletionStringTransformer
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

class StaticStringsCompletion : CommonStringCompletion {

    /**
     * Wraps the collection with getDataForCollection and keeps the given transformer unchanged.
     */
    constructor(
        completions: Collection<String>,
        transformer: CompletionStringTransformer,
        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
    ) : this(getDataForCollection(completions), transformer, lookupElementFactory)


    /**
     * With no finder given, EmptyDuplicateFinder is wrapped in
     * DuplicatesCompletionStringTransformer, so a call with only a collection resolves here, since
     * the other collection overload has no default for its transformer.
     */
    constructor(
        completions: Collection<String>,
        duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
    ) : this(getDataForCollection(completions), DuplicatesCompletionStringTransformer(duplicateFinder), lookupElementFactory)

    /**
     * The delegation target of both other constructors; it only forwards its arguments to super.
     */
    constructor(
        data: CompletionData,
        transformer: CompletionStringTransformer,
        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
    ) : super(data, transformer, lookupElementFactory) {

    }
}
