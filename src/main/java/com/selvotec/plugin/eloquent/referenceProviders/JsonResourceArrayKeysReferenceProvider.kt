/*
 * Offers keys for the array returned from a toArray method, taking fields from the classes named
 * as mixins on the enclosing class. The target type picks the lookup style. Values get the JSON
 * resource factory and all-fields provider; other types get the simple factory and an empty
 * all-fields provider.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.lookups.JsonResourceArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.allFields.EmptyAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.JsonResourceAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.FqnListClassWrapper

class JsonResourceArrayKeysReferenceProvider : ArrayReferenceProvider {

    override fun process(
        target: CompletionTarget,
        arrayCreation: ArrayCreationExpression,
        type: ArrayReferenceType,
        result: MutableList<PsiReference>,
    ) {
        // Only an array that is the direct operand of a return statement qualifies: return [...]
        // does, but return array_merge([...]) does not.
        val phpReturn = arrayCreation.parent as? PhpReturn ?: return
        // Takes the nearest enclosing method and matches it by name alone, so a toArray in any
        // class passes this check.
        val method = PsiTreeUtil.getParentOfType(phpReturn, Method::class.java) ?: return
        if (method.name != "toArray") return

        val phpClass = method.containingClass ?: return
        // Without mixins there is no class to take fields from, so nothing is added.
        val mixins = phpClass.mixinNames.toList()
        if (mixins.isEmpty()){
            return
        }

        // AllFieldsFetcher is applied to the mixin name list wrapped in FqnListClassWrapper, which
        // receives the project's PhpIndex for class lookup.
        result.add(
            EloquentFieldReference(
                target,
                FqnListClassWrapper(
                    mixins,
                    PhpIndex.getInstance(target.element.project),
                ),
                AllFieldsFetcher,
                ArrayKeysDuplicateFinder.INSTANCE,
                if (type == ArrayReferenceType.VALUE) JsonResourceArrayKeyLookupElementFactory.INSTANCE else SimpleLookupElementFactory.INSTANCE,
                if (type == ArrayReferenceType.VALUE) JsonResourceAllFieldsLookupProvider.INSTANCE else EmptyAllFieldsLookupProvider.INSTANCE,
            )
        )
    }

}
