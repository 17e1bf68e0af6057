/*
 * Resolves and completes one relation-name segment of a string literal, taking the relation
 * candidates from the Eloquent info that the text before the segment leads to. getCurrentInfo
 * feeds the wrapper's base info and the preceding key text to the references provider, and both
 * resolve and getVariants work from its result. resolve matches the segment text against that
 * info's relations by name. getVariants lists every relation as a lookup element with its model
 * class. The secondary constructors only build the range, from the target's default range or from
 * two offsets.
 */
package com.selvotec.plugin.eloquent.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.references.RangedReference
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.meta.relation.PsiEloquentRelation
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentRelationReference(
    target: CompletionTarget,
    private val wrapper: EloquentInfoWrapper,
    range: TextRange,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val referencesProvider: EloquentLiteralReferencesProvider = EloquentLiteralReferencesProvider.DEFAULT
): RangedReference(target, range) {

    constructor(
        target: CompletionTarget, wrapper: EloquentInfoWrapper,
        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
        referencesProvider: EloquentLiteralReferencesProvider = EloquentLiteralReferencesProvider.DEFAULT
    ) : this(target, wrapper, target.defaultRange, lookupElementFactory, referencesProvider)

    constructor(
        target: CompletionTarget, wrapper: EloquentInfoWrapper,
        rangeStart: Int, rangeEnd: Int,
        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
        referencesProvider: EloquentLiteralReferencesProvider = EloquentLiteralReferencesProvider.DEFAULT
    ) : this(target, wrapper, TextRange(rangeStart, rangeEnd), lookupElementFactory, referencesProvider)

    override fun resolve(): PsiElement? {
        val info = getCurrentInfo()
        // The text covered by range is the relation name to look up, so a name absent from the
        // relations gives null.
        val relation = info?.relations?.get(target.getString(range))
        // Only PsiEloquentRelation entries have a method to navigate to, so any other relation
        // kind resolves to nothing.
        if (relation is PsiEloquentRelation) return relation.method
        return null
    }

    override fun getCanonicalText() = "Eloquent relation"

    override fun getVariants(): Array<Any> {
        val info = getCurrentInfo() ?: return arrayOf()
        // Each relation becomes a completion whose extra text is its model class FQN, or an empty
        // string when the model class is unknown.
        return info.relationsList().map {
            lookupElementFactory.create(
                CompletionString(
                    it.name,
                    it.modelClassFqn()?.presentableFqn ?: ""
                ), target
            )
        }.toTypedArray()
    }

    /**
     * For contents "posts.comments" with range starting at 6, keyPart is substring(0, 5), "posts".
     * range.startOffset must be at least 1, or substring gets a negative end and throws.
     */
    private fun getCurrentInfo(): EloquentInfo? {
        val info = wrapper.eloquentInfo() ?: return null
        // Text before this relation segment, without the separating character
        val keyPart = target.contents.substring(0, range.startOffset - 1)
        return referencesProvider.getRelationsEloquentInfo(info, keyPart)
    }
}
