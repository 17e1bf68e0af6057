/*
 * Builds a parameter-list completion context for a string literal, but only when the given package
 * service exists and is enabled, and the literal is a parameter directly inside a parameter list.
 */
package com.selvotec.plugin.packages

import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import kotlin.reflect.KClass

object PackageCompletionContextUtil {
    fun createParameterListContext(packageClass: KClass<out BasePackageSupport>, sourceElement: StringLiteralExpression): CompletionContext? {
        val service = sourceElement.project.getService(packageClass.java)
        // A missing service and a disabled one both give null.
        if (service?.enabled() != true) return null
        val parameter = sourceElement.parent as? Parameter ?: return null
        val parameterList = parameter.parent as? ParameterList ?: return null

        return ParameterListCompletionContext.create(parameterList, parameter)
    }
}
