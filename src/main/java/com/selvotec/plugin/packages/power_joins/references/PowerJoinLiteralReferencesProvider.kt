/*
 * Turns a string literal of relation names joined by a separator into IDE references. Every
 * segment gets a relation reference over its first word. The segment starting at or after the last
 * separator also gets a field reference, resolved against the relations written before it. A
 * single running offset, begin, walks the literal so that each reference's range lines up with its
 * own segment.
 */
package com.selvotec.plugin.packages.power_joins.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.references.EloquentRelationReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapperWithRelations
import com.lorlalin.plugin_pack.linkedListOf

class PowerJoinLiteralReferencesProvider(
	private val relationsSeparator: String = ".",
	private val eloquentLiteralReferencesProvider: EloquentLiteralReferencesProvider = EloquentLiteralReferencesProvider.DEFAULT,
) {
	fun getDeepRelationsEndingInField(
		target: CompletionTarget,
		wrapper: EloquentInfoWrapper,
		lookupElementFactory: StringLiteralLookupElementFactory,
		fieldRequiresRelation: Boolean = true
	): List<PsiReference> {
		val result = linkedListOf<PsiReference>()
		val string = target.contents
		val relationsString = string.split(relationsSeparator)
		// With no separator this is -1, so the begin check below passes for every segment, and
		// addField alone decides whether a field reference is added.
		val lastNestedMest = string.lastIndexOf(relationsSeparator)
		// For example, "posts.comments.body" has three segments, so addField is true; a bare
		// "body" gets a field reference only when fieldRequiresRelation is false.
		val addField = fieldRequiresRelation == false || relationsString.size > 1
		var begin = 0
		begin = target.minimumStartOffset

		for (relationString in relationsString) {
			val word = relationString.getFirstWord()
			result.add(
				EloquentRelationReference(
					target,
					wrapper,
					begin,
					begin + word.length,
					lookupElementFactory,
					eloquentLiteralReferencesProvider
				)
			)
			// Trace with "posts.title" and a start offset of 0: lastNestedMest is 5, so segment
			// one (begin 0) gets only a relation reference. Segment two (begin 6) also gets a
			// field reference, scoped by string.take(5), which is "posts".
			if (begin >= lastNestedMest && addField)
				result.add(
					EloquentFieldReference(
						target,
						EloquentInfoWrapperWithRelations(
							wrapper,
							string.take(begin - 1),
							eloquentLiteralReferencesProvider
						),
						TextRange(begin, begin + word.length),
						AllFieldsFetcher,
						eloquentLiteralReferencesProvider,
						lookupElementFactory
					)
				)
			// Skips past the segment and its separator so begin lands on the first character of
			// the next segment.
			begin += relationString.length + relationsSeparator.length
		}
		return result
	}

	companion object {
		/**
		 * Shared instance using "." and the default Eloquent provider.
		 */
		val DEFAULT = PowerJoinLiteralReferencesProvider()
	}
}
