/*
 * Supplies relation and field references inside nested with() callbacks by swapping in a wrapper
 * whose Eloquent info belongs to the relation path around the target. That path comes from walking
 * up the PSI tree from the target's grandparent and collecting the string keys of the enclosing
 * array hash elements, outermost first.
 */
package com.selvotec.plugin.eloquent.completions

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentWithMethodInnerReferences(
        wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
        private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
        private val referencesProvider: EloquentLiteralReferencesProvider = EloquentLiteralReferencesProvider.DEFAULT
) : EloquentInfoStringReferences(wrapperFactory) {
    override fun references(wrapper: EloquentInfoWrapper, target: CompletionTarget) =
            referencesProvider.getDeepRelationsAndFieldsReferences(
                    target,
                    WithEloquentWrapper(wrapper, target),
                    lookupElementFactory)

    private class WithEloquentWrapper(
            private val innerWrapper: EloquentInfoWrapper,
            private val target: CompletionTarget
    ) : EloquentInfoWrapper() {
        override fun eloquentInfo() =
            target.element.parent.parent?.let {
                getRelations(it)
            }
            ?.let {
                innerWrapper.eloquentInfo()?.getDeepRelationsEloquentInfo(it)
            }

        private fun getRelations(element: PsiElement, depth: Int = 0): List<String>? {
            // Past 20 levels the outer part of the path is dropped, and only keys found below are
            // kept.
            if (depth > 20) return emptyList() // workaround for possible stack overflow
            // Each call returns the keys above it before appending its own, so with(['user' => fn
            // … with(['posts' => fn …])]) gives [user, posts]; reaching a ParameterList ends the
            // walk with an empty list.
            return when (val p = element.parent) {
                is ParameterList -> emptyList()
                is ArrayHashElement -> {
                    // since relation definitions could propagate through nested array like:
                    // with('user' => function($q) {
                    //   $q->with(['posts' => function($q) {
                    //              $q-><here>;
                    //           }));
                    p.key?.getStringValue()?.let { key -> getRelations(p, depth + 1)?.plus(key.value) }
                }
                else -> getRelations(p, depth + 1)
            }
        }
    }
}
