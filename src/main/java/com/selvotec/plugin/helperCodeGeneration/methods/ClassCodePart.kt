package com.selvotec.plugin.helperCodeGeneration.methods

import com.jetbrains.php.lang.psi.elements.Parameter
import com.selvotec.plugin.common.helpers.getTypesString

/**
 * Base for code generators that contribute to one ClassCode. Building a part registers it in that
 * class's `parts`, and ClassCode.getCode later calls `addCode`. The helpers format types,
 * parameter types and default values against the owning class, so class names go through its
 * namespace handling.
 */
abstract class ClassCodePart(protected val classCode: ClassCode) {
    init {
        classCode.parts.add(this)
    }

    abstract fun addCode()

    protected fun getTypesString(types: Collection<String>, isVariadic: Boolean = false): String {
        return types.getTypesString(classCode, isVariadic)
    }

    protected fun getParameterTypeString(param: Parameter): String {
        // When no types resolve, the parameter gets no type hint, shown as "".
        return param.resolveHelperParameterTypes()?.getTypesString(classCode, param.isVariadic) ?: ""
    }

    protected fun getParameterTypeString(param: MethodParameter): String {
        return param.parameterTypes?.getTypesString(classCode, param.isVariadic) ?: ""
    }

    protected fun getParameterDefaultValueString(param: Parameter): String {
        return DefaultValueInfo.create(param.defaultValue).getDefaultValueText(classCode)
    }

    protected fun getParameterDefaultValueString(param: MethodParameter): String {
        return param.defaultValue.getDefaultValueText(classCode)
    }

    companion object {
        /**
         * For example, ("args", true) gives "...$args" and ("args", false) gives "$args".
         */
        fun getParameterNameString(name: String, isVariadic: Boolean): String {
            if (isVariadic) {
                return "...\$$name"
            }

            return "\$$name"
        }

        /**
         * Builds a five-line docblock: the comment, an empty star line, then the tag.
         */
        fun getPhpDocTag(comment: String, tagPart: String): List<String> {
            return listOf(
                "/**",
                " * $comment",
                " *",
                " * $tagPart",
                " */"
            )
        }
    }
}
