/*
 * Writes one `@method` docblock line for a virtual method into the shared ClassCode's phpDocCode;
 * subclasses supply only the parameter text.
 */
package com.selvotec.plugin.helperCodeGeneration.methods.virtual

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

/**
 * Base for virtual methods
 */
abstract class BaseVirtualMethod(
    classCode: ClassCode,
    protected val name: String,
    private val returnTypes: List<String> = listOf(),
    private val isStatic: Boolean = false,
): ClassCodePart(classCode) {

    protected abstract val parametersString: String

    override fun addCode() {
        // When canAddMethod refuses the name, no line is written, and methodAdded runs only after
        // a line has been added.
        if (!classCode.canAddMethod(name)) {
            return
        }

        classCode.phpDocCode.add(
            "@method ${isStaticString()}${getReturnString()}$name(${parametersString})"
        )

        classCode.methodAdded(name)
    }

    private fun isStaticString() =
            if (isStatic) "static " else ""

    private fun getReturnString() =
        if (returnTypes.isEmpty()) "void " else getTypesString(returnTypes)
}
