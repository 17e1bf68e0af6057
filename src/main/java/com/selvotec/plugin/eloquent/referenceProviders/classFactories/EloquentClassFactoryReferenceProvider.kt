/*
 * Offers field and relation references for the keys of an array returned straight from a factory
 * class's method named "definition". It finds the nearest enclosing method and asks the shared
 * literal provider for references from the model that factory builds, with array-key duplicate
 * detection.
 */
package com.selvotec.plugin.eloquent.referenceProviders.classFactories

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider

class EloquentClassFactoryReferenceProvider : ArrayReferenceProvider {
    override fun process(
        target: CompletionTarget,
        arrayCreation: ArrayCreationExpression,
        type: ArrayReferenceType,
        result: MutableList<PsiReference>
    ) {
        // Only an array whose direct parent is a return statement qualifies, so an array nested
        // inside another array or passed as an argument adds nothing.
        if (arrayCreation.parent is PhpReturn) {
            val method = PsiTreeUtil.getParentOfType(arrayCreation.parent, Method::class.java) ?: return
            if (method.name != "definition") {
                return
            }

            result.addAll(
                EloquentLiteralReferencesProvider.DEFAULT.getOneFieldOrRelationReferences(
                    target,
                    EloquentFactoryMethodWrapper(method),
                    ArrayKeysDuplicateFinder.INSTANCE,
                    type.lookupFactory
                )
            )
        }
    }
}
