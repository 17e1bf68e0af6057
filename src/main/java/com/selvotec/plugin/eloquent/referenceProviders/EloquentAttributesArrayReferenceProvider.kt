/*
 * Offers field references inside closures passed to a call on the Eloquent Attribute cast class,
 * both for arrays the closure yields and for `$attributes[...]` access inside it. Both entry
 * points find the enclosing Function and hand it to processClosure. That method checks the closure
 * and the call around it, then adds one reference over all fields of the class that lexically
 * encloses the call. The entry points differ only in the lookup factory: array creation uses the
 * one from the reference type, and array access always uses the simple one.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.ArrayAccessReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper

class EloquentAttributesArrayReferenceProvider : ArrayReferenceProvider, ArrayAccessReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // A returned array is traced up to its nearest enclosing Function. An array whose parent
        // is the Function itself, such as an arrow function body, is used directly. Any other
        // placement stops here.
        val closure = when (val p = arrayCreation.parent) {
            is PhpReturn -> PsiTreeUtil.getParentOfType(p, Function::class.java)
            is Function -> p
            else -> null
        } ?: return

        processClosure(closure, result, target, type.lookupFactory)
    }

    override fun process(target: CompletionTarget, arrayAccess: ArrayAccessExpression, result: MutableList<PsiReference>) {
        // Only access on a variable named attributes qualifies; any other base, including one that
        // is not a variable, returns without adding anything.
        if ((arrayAccess.value as? Variable)?.name != "attributes") return

        val closure = PsiTreeUtil.getParentOfType(arrayAccess, Function::class.java) ?: return
        processClosure(closure, result, target, SimpleLookupElementFactory.INSTANCE)
    }

    private fun processClosure(closure: Function, result: MutableList<PsiReference>, target: CompletionTarget, factory: StringLiteralLookupElementFactory) {
        if (!closure.isClosure) return
        // The nearest ParameterListOwner above the closure is taken as the call that receives it.
        // For `new X(fn ...)` this is the NewExpression, and for `X::make(fn ...)` it is the
        // MethodReference.
        val call = PsiTreeUtil.getParentOfType(closure, ParameterListOwner::class.java) ?: return

        // For a method call, a name is found only when the receiver is a ClassReference, as in a
        // static call. An instance-method receiver gives null and returns.
        var classFqn = when (call) {
            is NewExpression -> call.classReference?.fqn
            is MethodReference -> (call.classReference as? ClassReference)?.fqn
            else -> null
        } ?: return

        // The fully qualified name is compared exactly, including the leading backslash, so an
        // unqualified or aliased spelling that resolves to another name does not match.
        if (classFqn != "\\Illuminate\\Database\\Eloquent\\Casts\\Attribute") return

        // The model is the class that contains the call in the source, not the class the call is
        // made on.
        val modelClass = PsiTreeUtil.getParentOfType(call, PhpClass::class.java) ?: return
        result.add(EloquentFieldReference(target, PhpClassWrapper(modelClass), AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, factory))
    }
}
