/*
 * Adds a field reference for the index in $this->attributes[...]. Fields are resolved from the
 * class that encloses the expression, and a mismatch in any check adds nothing.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.eloquent.ArrayAccessReferenceProvider
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper

class EloquentThisAttributesReferenceProvider : ArrayAccessReferenceProvider {

    override fun process(
        target: CompletionTarget,
        arrayAccess: ArrayAccessExpression,
        result: MutableList<PsiReference>,
    ) {
        // The indexed value must be a property access. The checks below then require the property
        // name attributes and a receiver variable named this.
        val fieldReference = (arrayAccess.value as? FieldReference) ?: return
        if (fieldReference.name != "attributes") return
        if ((fieldReference.classReference as? Variable)?.name != "this") return
        // Takes the nearest enclosing class; an access outside any class adds nothing.
        val phpClass = PsiTreeUtil.getParentOfType(fieldReference, PhpClass::class.java) ?: return
        // EmptyDuplicateFinder is passed here, unlike the key or value finders the array providers
        // use, and no all-fields provider is given.
        result.add(
            EloquentFieldReference(
                target,
                PhpClassWrapper(phpClass),
                RealFieldsFetcher,
                EmptyDuplicateFinder.INSTANCE,
                SimpleLookupElementFactory.INSTANCE,
            )
        )
    }
}
