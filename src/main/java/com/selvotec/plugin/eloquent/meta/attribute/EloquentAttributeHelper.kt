/*
 * Turns a model accessor method into an EloquentAttributeProperty, choosing between two attribute
 * styles by the method's declared return class. The new style snake-cases the whole method name
 * and reads types and writability from the Attribute construction inside the body. The old style
 * strips the get and Attribute affixes and looks for a matching setter in the same class. Any step
 * that cannot find a type falls back to mixed.
 */
package com.selvotec.plugin.eloquent.meta.attribute

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getDeclaredReturnClassFqn
import com.selvotec.plugin.common.helpers.getStringTypes
import com.selvotec.plugin.common.helpers.isEloquentAttribute
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

object EloquentAttributeHelper {
    /**
     * Builds meta of eloquent attribute
     */
    fun getAttributeMeta(method: Method): EloquentAttributeProperty? {
        // Non-attribute methods yield null, so callers can pass any method and filter the results.
        if (!method.isEloquentAttribute) {
            return null
        }

        val isNewFormatAttribute =
            method.getDeclaredReturnClassFqn() == EloquentSpecificClasses.newAttributeClassFqn.value
        return if (isNewFormatAttribute) {
            getNewFormatAttributeMeta(method)
        } else {
            getOldAttributeMeta(method)
        }
    }

    private fun getNewFormatAttributeMeta(method: Method): EloquentAttributeProperty {
        val (types, isReadOnly) = newAttributeTypeIsReadOnly(method)
        val fieldName = method.name.fromCamelToSnakeCase()
        return EloquentAttributeProperty(fieldName, types, isReadOnly, listOf(method))
    }

    private fun getOldAttributeMeta(method: Method): EloquentAttributeProperty {
        // For getFullNameAttribute this leaves FullName, so the setter sought is
        // setFullNameAttribute and the field name is FullName snake-cased.
        val attributeName = method.name.removePrefix("get").removeSuffix("Attribute")
        val setAttributeMethod = method.containingClass?.findOwnMethodByName("set${attributeName}Attribute")
        val fieldName = attributeName.fromCamelToSnakeCase()
        // Read-only exactly when the class has no own setter; the related methods are the getter
        // plus the setter when found.
        return EloquentAttributeProperty(
            fieldName, method.type.getStringTypes(), setAttributeMethod == null,
            listOfNotNull(method, setAttributeMethod)
        )
    }

    /**
     * Returns types and mutability
     * @return Pair<List<String>, Boolean>
     */
    private fun newAttributeTypeIsReadOnly(method: Method): Pair<List<String>, Boolean> {
        // Takes the first construction of the Attribute class in tree order, by new or by a method
        // call on that class. A new with fewer than two arguments means no setter was passed, so
        // read-only; a method call is read-only when its name starts with get. No match gives
        // mixed and writable.
        val firstPassedParameterValue = PsiTreeUtil.findChildrenOfType(
            method, ParameterListOwner::class.java
        ).firstOrNull { possibleNewInstanceCall ->
            (possibleNewInstanceCall is NewExpression && possibleNewInstanceCall.classReference?.fqn == EloquentSpecificClasses.newAttributeClassFqn.value) ||
                    (possibleNewInstanceCall is MethodReference && (possibleNewInstanceCall.classReference as? ClassReference)?.fqn == EloquentSpecificClasses.newAttributeClassFqn.value)
        }?.let { instanceCall ->
            when (instanceCall) {
                is NewExpression -> (instanceCall.parameters.size < 2) to instanceCall.getParameter(0)
                is MethodReference -> (instanceCall.name?.startsWith("get") ?: false) to instanceCall.getParameter(0)
                else -> false to null
            }
        } ?: return listOf("mixed") to false

        val isReadonly = firstPassedParameterValue.first
        // If the first argument is absent or no function element heads it, the read-only flag
        // found above is dropped and the result is mixed and writable.
        val expressionToFetchType = firstPassedParameterValue.second as? PhpExpression

        val parameterChildExpression = expressionToFetchType?.firstPsiChild as? Function
            ?: return listOf("mixed") to false

        // The function's type is resolved through the project's index before being turned into
        // type strings.
        val phpIndex = PhpIndex.getInstance(method.project)
        val types =
            parameterChildExpression.type.getConvertedTypes(method.project, phpIndex).getStringTypes()
        return types to isReadonly
    }
}
