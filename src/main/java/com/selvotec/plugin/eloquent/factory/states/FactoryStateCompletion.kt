/*
 * Suggests factory state names for an Eloquent model as string completions, and resolves a typed
 * state name to the places it is declared. Both methods first get an info wrapper from the
 * context, then take the model class from it and query EloquentFactoryStates.
 */
package com.selvotec.plugin.eloquent.factory.states

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import icons.LaravelIcons

class FactoryStateCompletion(
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
    private val eloquentInfoWrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Without a wrapper or model info, no suggestions are added.
        val infoWrapper = eloquentInfoWrapperFactory(context) ?: return
        val info = infoWrapper.eloquentInfo() ?: return
        // Index values come from several files, so a state may repeat; names reported by
        // duplicateFinder for this target are excluded.
        EloquentFactoryStates.getModelStates(context.project, info.modelClass.value).minus(duplicateFinder.findDuplicates(target)).forEach { state ->
            set.addElement(SimpleLookup(state, LaravelIcons.laravel))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // An unresolvable model yields null rather than an empty list.
        val infoWrapper = eloquentInfoWrapperFactory(context) ?: return null
        val info = infoWrapper.eloquentInfo() ?: return null
        // The target's contents are used verbatim as the state name.
        return EloquentFactoryStates.getStateDeclarations(context.project, info.modelClass.value, target.contents)
    }
}
