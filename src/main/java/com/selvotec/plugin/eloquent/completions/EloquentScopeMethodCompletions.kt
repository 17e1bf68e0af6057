/*
 * Offers Eloquent scope names as string completions and maps a scope name back to its method for
 * navigation. Both paths read scopes from the EloquentInfoWrapper that the wrapper factory builds
 * for the context; if no wrapper or info is found, nothing is added and null is returned. The
 * companion object lazily wires a single default instance into a parameter-list completion.
 */
package com.selvotec.plugin.eloquent.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf
import icons.LaravelIcons

class EloquentScopeMethodCompletions(
        val wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
        val duplicateFinder: ArrayKeysDuplicateFinder = ArrayKeysDuplicateFinder.INSTANCE
): StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Completion adds nothing when the project's plugin settings are disabled.
        if (!LaravelIdeaSettings.getInstance(context.project).enabled()) return
        scopesFromContext(context)?.let { scopes ->
                scopes.map { it.name }
                        .minus(duplicateFinder.findDuplicates(target))
                        .map { LookupElementBuilder.create(it).withIcon(LaravelIcons.eloquent) }
                        .let { set.addAllElements(it) }
        }
    }

    override fun getGotoTargets(context: CompletionContext,
                                target: CompletionTarget): List<PsiElement>? =
        scopesFromContext(context)?.filter { it.name == target.contents }?.map { it.method }

    private fun scopesFromContext(context: CompletionContext) =
            wrapperFactory(context)?.eloquentInfo()?.scopes

    companion object {
        val completion: StringInParameterListCompletion<EloquentScopeMethodCompletions> by lazy {
            EloquentScopeMethodCompletions().let { completion ->
                StringInParameterListCompletion(
                        parameterCompletions = linkedListOf(CompletionPair(methodParameterCondition(1, "scopes"), completion))
                )
            }
        }
    }
}
