package com.selvotec.plugin.helperCodeGeneration.methods.virtual

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode

/**
 * Simple Virtual Method
 */
class VirtualMethod(
    classCode: ClassCode,
    name: String,
    returnTypes: List<String> = listOf(),
    isStatic: Boolean = false,
    override val parametersString: String = "",
) : BaseVirtualMethod(classCode, name, returnTypes, isStatic)
