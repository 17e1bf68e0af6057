/*
 * Chooses which EloquentInfoWrapper backs a completion. For method calls it first tries the model
 * parameter of a known relation method, then falls back to the class the method is called on.
 * Outside method calls it wraps the class reference in NewClassWrapper, but only when it is a
 * PhpReference. The default factory here just delegates to this choice.
 */
@file:JvmName("EloquentInfoStringReferencesKt")

package com.selvotec.plugin.eloquent.completions

import com.jetbrains.php.lang.psi.elements.PhpReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMeta
import com.selvotec.plugin.eloquent.meta.relation.RelationMethod
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodClassWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodParameterWrapper
import com.selvotec.plugin.eloquent.wrappers.NewClassWrapper

val defaultEloquentWrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = { context -> getWrapper(context) }

private fun getWrapper(context: CompletionContext): EloquentInfoWrapper? {
    if (context.isMethod) {
        val methodName = context.name
        val method = EloquentRelationMeta.getMethod(methodName)
        // A known relation method gives a relation wrapper only when a parameter index can be
        // guessed and it maps to an owning model; otherwise control falls through to the class
        // wrapper.
        if (method != null) {
            val relationWrapper = getRelationWrapper(context, method)
            if (relationWrapper != null) {
                return relationWrapper
            }
        }
        // Not a relation model parameter: fall back to the class the method is called on
        val classReference = context.classReference ?: return null
        return EloquentMethodClassWrapper(classReference)
    } else {
        val classReference = context.classReference
        return if (classReference is PhpReference) {
            NewClassWrapper(classReference)
        } else {
            null
        }
    }
}

private fun getRelationWrapper(context: CompletionContext, relationMethod: RelationMethod): EloquentInfoWrapper? {
    val index = context.guessParameterIndex() ?: return null
    // The guessed index is increased by one before the lookup, so a guessed index of 0 is looked
    // up as 1.
    val modelParameterIndex = relationMethod.getOwningModelByParameterIndex(index + 1) ?: return null
    return EloquentMethodParameterWrapper(context, modelParameterIndex)
}
