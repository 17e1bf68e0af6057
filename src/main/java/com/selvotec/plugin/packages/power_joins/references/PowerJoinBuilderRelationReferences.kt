/*
 * Resolves references in a string used inside a power-joins array callback, but only when the
 * enclosing array key names a relation of the model from the context. Once that check passes, the
 * work is handed to the shared provider, which treats the string as relations ending in a field.
 */
package com.selvotec.plugin.packages.power_joins.references

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

/**
 * References for a variable used inside an array element whose key names a relation of the model.
 */
class PowerJoinBuilderRelationReferences(
    private val wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val referencesProvider: PowerJoinLiteralReferencesProvider = PowerJoinLiteralReferencesProvider.DEFAULT,
    ) : StringReferences {

    /**
     * Every failed step returns an empty list, never null.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // Only a context whose class reference is a variable qualifies, such as the builder
        // variable inside a callback.
        val classReference = context.classReference as? Variable ?: return emptyList()
        // The nearest enclosing array entry supplies the key, e.g. 'posts' in ['posts' => function
        // ($join) {...}].
        val callbackReference = PsiTreeUtil.getParentOfType(classReference, ArrayHashElement::class.java) ?: return emptyList()
        val relation = callbackReference.key.getStaticStringValue() ?: return emptyList()
        val wrapper = wrapperFactory(context) ?: return emptyList()
        // A null model info, or a key that is not a relation name, gives no references.
        if (wrapper.eloquentInfo()?.relations?.containsKey(relation) != true) {
            return emptyList()
        }

        // The references are resolved with the wrapper from the context, not with the model the
        // relation points to.
        return referencesProvider.getDeepRelationsEndingInField(target, wrapper, lookupElementFactory)
    }
}
