/*
 * Adds field and relation references for the keys of an array given to a factory's state call,
 * either as its first argument or as the result of a closure passed as that first argument.
 * process first decides which of these shapes the array is in, then hands the enclosing factory
 * method to the shared literal provider. The closure checks end in the same argument check,
 * applied to the closure's parent.
 */
package com.selvotec.plugin.eloquent.referenceProviders.classFactories

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider

class EloquentClassFactoryStateReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // The array's parent picks the check: a return statement means a closure body returns it,
        // a Function parent is checked as that closure itself, and anything else is checked as a
        // direct call argument.
        val checkResult = when {
            arrayCreation.parent is PhpReturn -> isLambdaMethodReference(arrayCreation.parent)
            arrayCreation.parent is Function -> checkClosure(arrayCreation.parent as Function)
            else -> isParameterMethodReference(arrayCreation)
        }
        if (!checkResult) {
            return
        }

        // A closure is a Function but not a Method, so this skips past it to the factory method
        // that contains the state call.
        val method =
            PsiTreeUtil.getParentOfType(arrayCreation.parent, Method::class.java) ?: return

        result.addAll(
            EloquentLiteralReferencesProvider.DEFAULT.getOneFieldOrRelationReferences(
                target,
                EloquentFactoryMethodWrapper(method),
                ArrayKeysDuplicateFinder.INSTANCE,
                type.lookupFactory
            )
        )
    }

    private fun isLambdaMethodReference(element: PsiElement): Boolean {
        val closure = PsiTreeUtil.getParentOfType(element, Function::class.java) ?: return false
        return checkClosure(closure)
    }

    private fun checkClosure(closure: Function): Boolean {
        if (!closure.isClosure) {
            return false
        }

        val parent = closure.parent ?: return false
        return isParameterMethodReference(parent)
    }

    private fun isParameterMethodReference(parameter: PsiElement): Boolean {
        // For an argument, the parent is the argument list and the grandparent is the call, so
        // state(['a' => 1]) matches while state($x, ['a' => 1]) fails the first-argument test.
        val methodReference = parameter.parent?.parent as? MethodReference ?: return false
        if (methodReference.name != "state") {
            return false
        }

        if (methodReference.parameters.isEmpty() || methodReference.parameters[0] != parameter) {
            return false
        }

        return true
    }
}
