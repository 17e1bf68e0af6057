/*
 * Supplies field-or-relation references for the array given as the third argument of a state(...)
 * call. The first argument's static string value is taken as the class name to resolve fields
 * against.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.wrappers.EloquentClassNameWrapper

class EloquentFactoryStateReferenceProvider : ArrayReferenceProvider {

    override fun process(
        target: CompletionTarget,
        arrayCreation: ArrayCreationExpression,
        type: ArrayReferenceType,
        result: MutableList<PsiReference>,
    ) {
        val methodReference = (arrayCreation.parent?.parent as? MethodReference) ?: return
        if (methodReference.name != "state") return
        // This identity check ties the array to position 2, the third argument. When it matches,
        // at least three arguments exist, so parameters[0] below cannot be out of range.
        if (methodReference.getParameter(2) != arrayCreation) return
        // A first argument without a static string value, such as a variable, ends processing with
        // no references.
        val fqn = methodReference.parameters[0].getStaticStringValue() ?: return

        result.addAll(
            EloquentLiteralReferencesProvider.DEFAULT.getOneFieldOrRelationReferences(
                target,
                EloquentClassNameWrapper(fqn, target.element.project),
                ArrayKeysDuplicateFinder.INSTANCE,
                type.lookupFactory,
            )
        )
    }
}
