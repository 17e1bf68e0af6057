/*
 * Adds one field reference for the entries of an array returned from a method named casts, so that
 * they complete against the real fields of the class that declares the method. Each guard returns
 * without adding anything if the array is not returned directly, has no enclosing method, sits in
 * a method with another name, or has no containing class.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsWithoutFilterFetcher
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper

class CastsMethodArrayKeysReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // Only an array that is the direct operand of return qualifies; a nested array has a
        // different parent and stops here.
        val pr = arrayCreation.parent as? PhpReturn ?: return
        val method = PsiTreeUtil.getParentOfType(pr, Method::class.java) ?: return
        if (method.name != "casts") return

        val modelClass = method.containingClass ?: return
        // With ArrayReferenceType.VALUE the array-key factory is used; with any other type the
        // simple factory is used.
        val factory = if (type == ArrayReferenceType.VALUE) ArrayKeyLookupElementFactory.INSTANCE else SimpleLookupElementFactory.INSTANCE

        result.add(EloquentFieldReference(target, PhpClassWrapper(modelClass), RealFieldsWithoutFilterFetcher, ArrayKeysDuplicateFinder.INSTANCE, factory))
    }
}
