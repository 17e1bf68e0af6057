/*
 * Adds field-or-relation references for an array literal passed to new Sequence(...) when that new
 * expression is itself an argument of a method call. Names are resolved against the receiver of
 * that call. The PSI tree is walked upward in fixed steps, and any mismatch returns without
 * touching result.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodClassWrapper

class EloquentFactorySequenceReferenceProvider : ArrayReferenceProvider {

    override fun process(
        target: CompletionTarget,
        arrayCreation: ArrayCreationExpression,
        type: ArrayReferenceType,
        result: MutableList<PsiReference>,
    ) {
        // The array must be a direct argument of the new expression: its parent is the argument
        // list, and that list's parent is the NewExpression.
        val newExpression = (arrayCreation.parent?.parent as? NewExpression) ?: return
        // Only the short class name is compared, so a class named Sequence in any namespace
        // qualifies.
        if (newExpression.classReference?.name != "Sequence") return
        // The new expression must itself sit directly in a call's argument list; its receiver
        // expression becomes the class source for lookups.
        val methodReference = ((newExpression.parent as? ParameterList)?.parent as? MethodReference) ?: return
        val classReference = methodReference.classReference ?: return

        result.addAll(
            EloquentLiteralReferencesProvider.DEFAULT.getOneFieldOrRelationReferences(
                target,
                EloquentMethodClassWrapper(classReference),
                ArrayKeysDuplicateFinder.INSTANCE,
                type.lookupFactory,
            )
        )
    }
}
