/*
 * Holds one method parameter's name, variadic flag, optional type list and default value, built
 * from a PHP PSI parameter or copied with replaced types.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.jetbrains.php.lang.psi.elements.Parameter

class MethodParameter (val name: String, val isVariadic: Boolean, val parameterTypes: List<String>?, val defaultValue: DefaultValueInfo) {
    companion object {
        fun createFromPsiParameter(param: Parameter): MethodParameter {
            val name = param.name
            return MethodParameter(name, param.isVariadic, param.resolveHelperParameterTypes(), DefaultValueInfo.create(param.defaultValue))
        }
    }

    fun cloneWithParameterTypes(newParameterTypes: List<String>?): MethodParameter {
        return MethodParameter(name = name, isVariadic = isVariadic, parameterTypes = newParameterTypes, defaultValue = defaultValue)
    }

    /**
     * For example, name x with types [int, null] gives "x: int|null"; null types give just the
     * name.
     */
    val stringPresentation get() = name + (parameterTypes?.let { ": ${it.joinToString("|")}" } ?: "")
}
