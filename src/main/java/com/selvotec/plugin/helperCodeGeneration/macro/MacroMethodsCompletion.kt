/*
 * Adds macro methods as completion items when the reference's qualifier is a class reference,
 * reading them from the macro calls stored in the project's Laravel settings. Nothing is added if
 * the settings, the class name or the stored methods are missing.
 */
package com.selvotec.plugin.helperCodeGeneration.macro

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.lookups.PhpMethodLookup
import com.selvotec.plugin.extension.settings.laravelSettings

object MacroMethodsCompletion {
    fun addMethodCompletions(methodReference: MemberReference, set: CompletionResultSet) {
        (methodReference.classReference as? ClassReference)
            ?.fqn
            ?.let { classFqn ->
                methodReference.laravelSettings()
                    ?.macroCalls
                    ?.getMethods(classFqn)
                    ?.apply {
                        // Brackets are added when the reference is not already a method call, and
                        // only the first lookup for each method name is kept when several macros
                        // share a name.
                        val addBrackets = methodReference !is MethodReference

                        set.addAllElements(
                            map { PhpMethodLookup.create(it, addBrackets) }
                                .distinctBy { it.methodName }
                        )
                    }
            }
    }
}
