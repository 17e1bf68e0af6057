/*
 * Turns a dot-separated string literal into PSI references for Eloquent relations and fields. The
 * shared references() walks the segments and computes a text range for each one. It passes each
 * range to the subclass's getReferences() together with a single wrapper built from the target
 * element. Relations yields one relation reference per segment, and RelationAndFields adds a field
 * reference on the same range. FieldFromFirstParameterRelation resolves fields against the model
 * of a relation named by the call's first argument.
 */
package com.selvotec.plugin.packages.filament.completion

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentRelationReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapperWithRelations
import com.lorlalin.plugin_pack.linkedListOf

abstract class FilamentStringReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        val result = linkedListOf<PsiReference>()
        // begin holds the absolute offset of the current segment, starting at the target's
        // minimumStartOffset.
        var begin = target.minimumStartOffset
        val wrapper = FilamentEloquentInfoWrapper(target.element)
        // Each dot-separated segment gets its own references over its first word
        target.contents.split(".").forEach { relationString ->
            val word = relationString.getFirstWord()
            // The range spans only the segment's first word, while the offset advance below uses
            // the full segment length, so later ranges stay aligned with the text.
            result.addAll(
                getReferences(context, target, wrapper, TextRange(begin, begin + word.length))
            )
            // Skips the segment plus its dot; e.g. contents "author.name" starting at offset 1 put
            // "author" at 1 and "name" at 8.
            begin += relationString.length + 1
        }
        return result
    }

    /**
     * Subclass hook called once per segment; its results are appended in segment order.
     */
    abstract fun getReferences(
        context: CompletionContext,
        target: CompletionTarget,
        wrapper: FilamentEloquentInfoWrapper,
        range: TextRange
    ): List<PsiReference>

    class Relations : FilamentStringReferences() {
        override fun getReferences(
            context: CompletionContext,
            target: CompletionTarget,
            wrapper: FilamentEloquentInfoWrapper,
            range: TextRange
        ): List<PsiReference> {
            return listOf(
                EloquentRelationReference(target, wrapper, range)
            )
        }
    }

    class FieldFromFirstParameterRelation : FilamentStringReferences() {
        override fun getReferences(
            context: CompletionContext,
            target: CompletionTarget,
            wrapper: FilamentEloquentInfoWrapper,
            range: TextRange
        ): List<PsiReference> {
            // Resolves lazily: the model is taken from the relation named by the first call
            // argument, looked up among the relations of the wrapped model.
            val newWrapper = object : EloquentInfoWrapper() {
                override fun eloquentInfo(): EloquentInfo? {
                    // Yields no model when the first argument is missing, has no static string
                    // value, or names an unknown relation.
                    val parameter = context.getParameter(0) ?: return null
                    val relationName = parameter.getStaticStringValue() ?: return null

                    return wrapper.eloquentInfo()
                        ?.relations
                        ?.get(relationName)
                        ?.classInfo()
                }
            }

            // Fields come from all fields of the resolved model, with no duplicate filtering.
            return listOf(
                EloquentFieldReference(
                    target,
                    EloquentInfoWrapperWithRelations.create(
                        newWrapper,
                        target.contents,
                        range.startOffset - 1
                    ),
                    range,
                    AllFieldsFetcher,
                    EmptyDuplicateFinder.INSTANCE
                )
            )
        }
    }

    class RelationAndFields : FilamentStringReferences() {
        override fun getReferences(
            context: CompletionContext,
            target: CompletionTarget,
            wrapper: FilamentEloquentInfoWrapper,
            range: TextRange
        ): List<PsiReference> {
            // Both references cover the same range, so one segment can match either a relation
            // name or a field name.
            return listOf(
                EloquentRelationReference(target, wrapper, range),
                EloquentFieldReference(
                    target,
                    EloquentInfoWrapperWithRelations.create(
                        wrapper,
                        target.contents,
                        range.startOffset - 1
                    ),
                    range,
                    AllFieldsFetcher,
                    EmptyDuplicateFinder.INSTANCE
                )
            )
        }
    }
}
