/*
 * Attaches a casts value reference to an array that is either the initializer of a field named
 * casts or the array returned directly from a method named casts. The Eloquent-model check is
 * handed to the reference as a lambda instead of being computed here. A missing containing class
 * counts as not a model.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.referenceProviders.references.CastsValueReference

class EloquentCastsFieldValueReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        (arrayCreation.parent as? Field)?.let { field ->
            if (field.name == "casts") {
                result += CastsValueReference(target) { field.containingClass?.isEloquentModel() ?: false }
                // Stops after the field case. A field initializer's parent is not a PhpReturn, so
                // the method path below could not match it anyway.
                return
            }
        }

        val pr = arrayCreation.parent as? PhpReturn ?: return
        val method = PsiTreeUtil.getParentOfType(pr, Method::class.java) ?: return
        if (method.name != "casts") return

        // The method path captures the method instead of the field, so the class checked is the
        // one that declares casts().
        result += CastsValueReference(target) { method.containingClass?.isEloquentModel() ?: false }
    }
}
