/*
 * Holds one macro method's signature for a class and turns it into virtual method code or a
 * navigation target. addCode emits it as a non-static method on a ClassCode.
 * getImplementingPsiElement resolves functionSearchString either as a function FQN or as a file
 * path plus offset. cloneWithNewClassFqn keeps everything but the class.
 */
package com.selvotec.plugin.helperCodeGeneration.macro

import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.referenceResolvers.HelperCodeReferenceResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter
import com.selvotec.plugin.helperCodeGeneration.methods.virtual.VirtualMethodWithParameters

class CachedMacroCall(
    val classFqn: String,
    val methodName: String,
    private val parameters: List<MethodParameter>,
    private val returnTypes: List<String>,
    private val functionSearchString: String?
) {
    fun cloneWithNewClassFqn(newClassFqn: String) =
        CachedMacroCall(newClassFqn, methodName, parameters, returnTypes, functionSearchString)

    /**
     * The created object is not kept, so any effect comes from its constructor receiving
     * classCode.
     */
    fun addCode(classCode: ClassCode) {
        VirtualMethodWithParameters(
            classCode = classCode,
            name = methodName,
            returnTypes = returnTypes,
            isStatic = false,
            parameters = parameters
        )
    }

    /**
     * Two parameters render as "(a, b)" from their stringPresentation, and none render as "()".
     */
    fun getParametersStringPresentation(): String =
        "(" + parameters.joinToString(", ") { it.stringPresentation } + ")"

    fun hasParameters(): Boolean = parameters.isNotEmpty()

    fun getImplementingPsiElement(settings: LaravelIdeaSettings): PsiElement? =
        when {
            functionSearchString == null -> null
            // A leading backslash marks a fully qualified function name. Several matches are
            // narrowed by filterCandidates, and the first survivor is used.
            functionSearchString.startsWith("\\") -> {
                val functions = settings.phpIndex.getFunctionsByFQN(functionSearchString)
                if (functions.isEmpty()) null
                else HelperCodeReferenceResolver.filterCandidates(functions).firstOrNull()
            }
            else -> {
                // Format is "<project file path>:<offset in file>"
                val split = functionSearchString.split(":")
                // Only exactly one colon is accepted. For example, "app/x.php:120" finds the
                // element at offset 120 of that project file.
                if (split.size != 2) {
                    null
                } else {
                    settings.getProjectPsiFile(split[0])?.findElementAt(split[1].toInt())
                }
            }
        }
}
