/*
 * Builds the text between the parentheses of a virtual method's `@method` line from
 * MethodParameter objects.
 */
package com.selvotec.plugin.helperCodeGeneration.methods.virtual

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter

/**
 * Virtual Method with custom Parameters
 */
class VirtualMethodWithParameters(
    classCode: ClassCode,
    name: String,
    returnTypes: List<String> = listOf(),
    isStatic: Boolean = false,
    private val parameters: Collection<MethodParameter>,
) : BaseVirtualMethod(classCode, name, returnTypes, isStatic) {

    override val parametersString: String
        get() = parameters.joinToString(", ") {
            // Each parameter becomes its type, name and default strings run together, and the
            // parameters are joined with a comma and space.
            getParameterTypeString(it) +
                    getParameterNameString(it.name, it.isVariadic) +
                    getParameterDefaultValueString(it)
        }
}
