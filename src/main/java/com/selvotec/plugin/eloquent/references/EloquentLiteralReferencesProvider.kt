/*
 * Builds PSI references for Eloquent relation and field strings such as "posts.comments:id,title",
 * and acts as the DuplicateFinder for the field references it creates.
 * getDeepRelationsAndFieldsReferences walks the string by relation segments, adding one relation
 * reference per segment and a field reference for each name after a colon.
 * getOneFieldOrRelationReferences handles a single word that may be either a field or a relation.
 * getRelationsEloquentInfo follows a relation prefix to the model it reaches. findDuplicates
 * collects field names already listed so completion skips them.
 */
package com.selvotec.plugin.eloquent.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapperWithRelations
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.getAllAfter

class EloquentLiteralReferencesProvider(
        private val relationsSeparator: String = ".",
        private val relationFieldsSeparator: String = ":",
        private val fieldsSeparator: String = ","
) : DuplicateFinder {
    companion object {
        val DEFAULT = EloquentLiteralReferencesProvider()
    }

    fun getDeepRelationsAndFieldsReferences(
            target: CompletionTarget,
            wrapper: EloquentInfoWrapper,
            lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
    ): List<PsiReference> {
        // example string: relation1.relation2.relation3:field1,field2,field3
        val result = linkedListOf<PsiReference>()
        // begin is the segment's start in element offsets. It starts at the target's minimum start
        // offset and grows by the segment length plus the separator length on each pass.
        var begin = target.minimumStartOffset
        val stringContents = target.contents
        stringContents.split(relationsSeparator).forEach { relationString ->
            val word = relationString.getFirstWord()
            // The relation reference covers only the segment's first word.
            result.add(EloquentRelationReference(target, wrapper,
                    begin, begin + word.length,
                    lookupElementFactory = lookupElementFactory,
                    referencesProvider = this))

            // fieldsBegin is an index within the segment, not within the element.
            var fieldsBegin = relationString.indexOf(relationFieldsSeparator)

            // Fields are parsed only when the colon follows the relation word directly. For
            // "posts:id", "posts" has length 5 and indexOf(":") is 5. A missing colon gives -1,
            // which never matches.
            if (fieldsBegin == word.length) {
                val s = relationString.substring(fieldsBegin + relationFieldsSeparator.length)
                s.split(fieldsSeparator).forEach { fieldString ->
                    val field = fieldString.getFirstWord()
                    // With a one-character separator, offset is begin + fieldsBegin, the position
                    // of the colon or comma before this field. For "posts:id,title" with begin 1,
                    // offset is 6 and "id" spans 7 to 9. After the step at 140, offset is 9 and
                    // "title" spans 10 to 15.
                    val offset = begin + fieldsBegin + relationsSeparator.length - 1
                    result.add(
                            EloquentFieldReference(target,
                                    EloquentInfoWrapperWithRelations(wrapper, stringContents.take(offset), this),
                                    TextRange(offset + 1, offset + field.length + 1),
                                    fieldFetcher = AllFieldsFetcher,
                                    duplicateFinder = this,
                                    lookupElementFactory = lookupElementFactory)
                    )

                    // Skips the field and its comma so the next offset lands on the next comma.
                    fieldsBegin += fieldString.length + fieldsSeparator.length
                }
            }

            begin += relationString.length + relationsSeparator.length
        }

        return result
    }

    /**
     * Both references span the same first word. The duplicate finder comes from the caller, and
     * the relation reference gets no referencesProvider here.
     */
    fun getOneFieldOrRelationReferences(target: CompletionTarget,
                                        wrapper: EloquentInfoWrapper,
                                        duplicateFinder: DuplicateFinder,
                                        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE): List<PsiReference> {
        val begin = target.minimumStartOffset
        val end = begin + target.contents.getFirstWord().length
        return listOf(
                EloquentFieldReference(target, wrapper, TextRange(begin, end),
                        fieldFetcher = AllFieldsFetcher,
                        duplicateFinder = duplicateFinder,
                        lookupElementFactory = lookupElementFactory),
                EloquentRelationReference(target, wrapper, begin, end,
                        lookupElementFactory = lookupElementFactory)
        )
    }

    fun getRelationsEloquentInfo(info: EloquentInfo, relationsString: String): EloquentInfo? {
        // The last piece is the part being typed, so it is dropped. "posts.comments" follows
        // ["posts"], and "posts.comments:" follows ["posts", "comments"]. A plain "posts" returns
        // info unchanged.
        if (relationsString.contains(relationsSeparator) or relationsString.contains(relationFieldsSeparator)) {
            return info.getDeepRelationsEloquentInfo(
                    relationsString.split(relationsSeparator, relationFieldsSeparator).dropLast(1))
        }

        return info
    }

    override fun findDuplicates(target: CompletionTarget, range: TextRange?): Set<String> {
        // With no range, nothing counts as a duplicate.
        if (range == null) {
            return emptySet()
        }

        val fullRange = target.defaultRange
        // Only text in the default range on either side of the edited range is checked, so the
        // name being typed never counts as its own duplicate.
        val beforeText = target.getString(TextRange(fullRange.startOffset, range.startOffset))
        val afterText = target.getString(TextRange(range.endOffset, fullRange.endOffset))
        // A fields part like "id," splits into "id" and "", and the empty piece is removed before
        // trimming.
        return (getFieldsFromText(beforeText) + getFieldsFromText(afterText))
                .filter { it.isNotEmpty() }
                .map { it.trim().getFirstWord() }
                .toSet()
    }

    /**
     * Keeps the DuplicateFinder interface's default behaviour for whole literals.
     */
    override fun findDuplicates(literal: StringLiteralExpression) =
            super<DuplicateFinder>.findDuplicates(literal)

    /**
     * Takes the text after the colon, as getAllAfter returns it, and splits it on commas.
     */
    private fun getFieldsFromText(fieldsText: String) =
            fieldsText.getAllAfter(relationFieldsSeparator)
                    .split(fieldsSeparator)
}
