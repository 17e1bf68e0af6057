/*
 * Turns an existing PHP method into an @method line in the class PHPDoc. The line can be renamed,
 * made static, retyped, stripped of its first parameter, or extended with extra parameters. Return
 * types and parameter details are computed per method through PsiElementCache. They are rendered
 * against a ClassCode only at output time, so class names go through its addFqn. addCode checks
 * canAddMethod first and calls methodAdded only after the line is written.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.Parameter
import com.selvotec.plugin.common.ListWithEquals
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.helpers.getTypesString

internal class ExistingMethod(
    classCode: ClassCode,
    private val method: Method,
    private val newReturnTypes: List<String>?,
    private val isStatic: Boolean = false,
    private val newName: String? = null,
    private val skipFirstParameter: Boolean = false,
    private val addTypes: List<String> = listOf(),
    private val additionalParameters: String = ""
) : ClassCodePart(classCode) {
    /**
     * Read in the constructor, so creating the part already fills or reads the cache even when
     * addCode later returns early.
     */
    private val methodInfo = cache.getCachedValue(method, MethodInfoCachedValueProvider(method))

    override fun addCode() {
        // A method without a containing class produces nothing.
        method.containingClass ?: return

        val methodName = method.name
        // Both this check and methodAdded use the original method name, even when newName renames
        // the output.
        if (!classCode.canAddMethod(methodName)) {
            return
        }

        classCode.phpDocCode.add("@method ${isStaticString()}${getReturnString()}${getNameString()}(${getParametersString()})")
        classCode.methodAdded(methodName)
    }

    private fun isStaticString(): String {
        return if (isStatic) {
            "static "
        } else {
            ""
        }
    }

    private fun getNameString(): String {
        return if (newName.isNullOrEmpty()) {
            method.name
        } else {
            newName
        }
    }

    /**
     * A non-null newReturnTypes replaces the method's own types and ignores addTypes. An empty
     * list on either path yields void. For example, null newReturnTypes with no inferred type and
     * addTypes [static] renders the types string for [static].
     */
    private fun getReturnString(): String {
        return if (newReturnTypes == null) {
            val existingType = methodInfo.returnTypes + addTypes

            if (existingType.isEmpty()) {
                "void "
            } else {
                getTypesString(existingType)
            }
        } else {
            if (newReturnTypes.isEmpty()) {
                "void "
            } else {
                getTypesString(newReturnTypes)
            }
        }
    }

    /**
     * Appends additionalParameters with a comma only when both sides are non-empty. For example,
     * parameters rendered as A and B with skipFirstParameter and extra C give "B, C".
     */
    private fun getParametersString(): String {
        val parameters = if (skipFirstParameter) {
            methodInfo.parameters.drop(1)
        } else {
            methodInfo.parameters
        }

        val res = parameters.joinToString(", ") { it.getString(classCode) }

        return if (res.isNotEmpty() && additionalParameters.isNotEmpty()) {
            "$res, $additionalParameters"
        } else {
            "$res$additionalParameters"
        }
    }

    private class MethodInfoCachedValueProvider(
        private val method: Method,
    ) : CachedValueProvider<CachedMethodInfo> {
        /**
         * Return types are kept as strings, and each parameter as its name, types, default value
         * and variadic flag. Rendering against a ClassCode happens later.
         */
        override fun compute(): CachedValueProvider.Result<CachedMethodInfo> {
            val methodInfo = CachedMethodInfo(
                returnTypes = ListWithEquals.create(
                    method.getLocalType(false).enrichedConvertedStringTypes(method.project)
                ),
                parameters = ListWithEquals.create(
                    method.parameters.toList().map { getParameterFullString(it) }
                )
            )

            // The method is the dependency, so the cached info is discarded when that element
            // changes.
            return CachedValueProvider.Result(methodInfo, method)
        }
    }

    private class CachedMethodInfo(
        val returnTypes: ListWithEquals<String>,
        val parameters: ListWithEquals<CachedMethodParameter>,
    )

    private class CachedMethodParameter(
        private val name: String,
        private val types: Collection<String>,
        private val defaultValueInfo: DefaultValueInfo,
        private val isVariadic: Boolean
    ) {
        /**
         * Types, name and default text are joined directly. Any spacing must come from
         * getTypesString and the default text.
         */
        fun getString(classCode: ClassCode): String {
            return "${types.getTypesString(classCode, isVariadic)}${name}${
                defaultValueInfo.getDefaultValueText(
                    classCode
                )
            }"
        }
    }

    companion object {
        private val cache = PsiElementCache<CachedMethodInfo>("selvotec.cached.method.existing_info")

        private fun getParameterFullString(param: Parameter): CachedMethodParameter {
            // Parameters whose types cannot be resolved get an empty type list instead of null.
            return CachedMethodParameter(
                name = getParameterNameString(param.name, param.isVariadic),
                types = param.resolveHelperParameterTypes() ?: listOf(),
                defaultValueInfo = DefaultValueInfo.create(param.defaultValue),
                isVariadic = param.isVariadic
            )
        }
    }
}
