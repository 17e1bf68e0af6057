/*
 * Finds navigation targets and completion entries for field names. findElements uses only the
 * Eloquent info, while lookupItems prefers the Eloquent info and falls back to the database table.
 * Completion leaves out names the duplicate finder reports for the target.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.database.models.DatabaseTable

class RelationReferenceWrapper(private val info: EloquentInfo? = null, private val table: DatabaseTable? = null) {
    fun findElements(name: String): List<PsiElement>? {
        // The result is non-null only when info is set; matching fields without a PSI element are
        // dropped, so the list can be empty.
        info?.fields?.let { fields ->
            return fields
                .filter { it.name == name }
                .mapNotNull { it.psiElement }
        }

        return null
    }

    fun lookupItems(
        target: CompletionTarget,
        lookupFactory: StringLiteralLookupElementFactory,
        duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
    ): List<LookupElement> {
        // When both sources are set, info wins and the table branch is never reached.
        info?.let { info ->
            val duplicates = duplicateFinder.findDuplicates(target)
            return info.fields
                .filterNot { duplicates.contains(it.name) }
                .map { lookupFactory.create(CompletionString(it.name, it.type.toString()), target) }
                .toList()
        }

        table?.let { table ->
            val duplicates = duplicateFinder.findDuplicates(target)
            return table.fields
                .filterNot { duplicates.contains(it.name) }
                .map { lookupFactory.create(CompletionString(it.name, it.type.toString()), target) }
                .toList()
        }

        // With neither source set, as in EMPTY, there are no suggestions.
        return listOf()
    }

    companion object {
        /**
         * A shared instance with no info and no table.
         */
        val EMPTY = RelationReferenceWrapper()
    }
}
