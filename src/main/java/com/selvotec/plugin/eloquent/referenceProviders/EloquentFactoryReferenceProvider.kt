/*
 * Completes model fields and relations in the array returned by a closure given to a factory's
 * define, defineAs or state call. process walks up from the returned array through the closure,
 * its argument list and the method call. It checks that the closure sits in the argument slot
 * listed in methodParameters and that the receiver looks like a factory. The model is resolved
 * only when Wrapper is asked, from the first argument of that call read as a string.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class EloquentFactoryReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // Only the array returned directly from the closure is handled.
        if (arrayCreation.parent !is PhpReturn) return

        val closure = PsiTreeUtil.getParentOfType(arrayCreation.parent, Function::class.java) ?: return
        if (!closure.isClosure) return

        // closure.parent is taken as the argument element, and its parent as the ParameterList; a
        // closure nested any deeper stops here.
        val closureParams = closure.parent?.parent as? ParameterList ?: return
        val factoryMethod = closureParams.parent as? MethodReference ?: return
        val name = factoryMethod.name ?: return

        // methodParameters holds 1-based positions, so for define the closure must be argument 2,
        // which is index 1 in getParameter.
        val parameterIndex = methodParameters[name] ?: return
        if (closureParams.getParameter(parameterIndex - 1) != closure.parent) return

        val classRef = factoryMethod.classReference as? PhpTypedElement ?: return
        // A variable named exactly factory is accepted without a type check. Any other receiver
        // needs at least one type string containing the Factory class name or "#Vfactory.".
        if (classRef !is Variable || classRef.name != "factory") {
            if (classRef.type.types.none { t ->
                    t.contains("\\Illuminate\\Database\\Eloquent\\Factory") || t.contains("#Vfactory.")
            }) return
        }
        result.addAll(EloquentLiteralReferencesProvider.DEFAULT.getOneFieldOrRelationReferences(target, Wrapper(factoryMethod), ArrayKeysDuplicateFinder.INSTANCE, type.lookupFactory))
    }

    /**
     * Call names not listed here give null at the lookup above, so no reference is added.
     */
    private val methodParameters = mapOf(
        "define" to 2,
        "defineAs" to 3,
        "state" to 3
    )

    private class Wrapper(private val factoryMethodReference: MethodReference): EloquentInfoWrapper() {
        override fun eloquentInfo(): EloquentInfo? {
            // With fewer than two arguments there is no info. Otherwise the first argument's
            // string value is looked up as a class name in the project, and a first argument with
            // no string value gives null.
            if (factoryMethodReference.parameters.size < 2) return null
            val modelClassName = factoryMethodReference.parameters[0].getStringValue()?.value ?: return null

            return modelClassName.eloquentInfo(factoryMethodReference.project)
        }
    }
}
