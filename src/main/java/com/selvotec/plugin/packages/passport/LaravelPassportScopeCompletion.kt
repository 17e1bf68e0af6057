/*
 * Completes Passport scope names in string literals. Scopes the duplicate finder reports for the
 * target are skipped, and "*" can be offered for all scopes. Go-to resolves the literal to the
 * scope's definition.
 */
package com.selvotec.plugin.packages.passport

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class LaravelPassportScopeCompletion private constructor(
    private val duplicateFinder: DuplicateFinder,
    private val withAllScopesWildcard: Boolean,
) : StringCompletion {
    companion object {
        /**
         * The constructor is private, so instances are made through
         * LaravelPassportScopeCompletion[...], with EmptyDuplicateFinder and no wildcard as
         * defaults.
         */
        operator fun get(
            duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
            withAllScopesWildcard: Boolean = false,
        ) = LaravelPassportScopeCompletion(duplicateFinder, withAllScopesWildcard)
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val duplicates = duplicateFinder.findDuplicates(target)
        // The wildcard is skipped when "*" is already reported as a duplicate.
        if (withAllScopesWildcard && "*" !in duplicates) {
            set.addElement(SimpleLookup("*", grayText = "All scopes"))
        }
        LaravelPassportScopes.getAllScopes(context.settings)
            .filter { it.name !in duplicates }
            .forEach { set.addElement(SimpleLookup(it.name, grayText = it.description)) }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // An empty list means no definition was found for the literal.
        return listOfNotNull(LaravelPassportScopes.getDefinitionElement(context.settings, target.contents))
    }
}
