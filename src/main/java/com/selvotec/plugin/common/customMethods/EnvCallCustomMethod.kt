/*
 * Turns an `env(...)` call whose first argument has a static string value into the key prefix +
 * name + "|" + default, attached to that first argument. The boolean constants `true` and `false`
 * become text. Other constants give an empty default, as does any other argument without a static
 * string value. For example, `env('APP_DEBUG', false)` yields "envKey|APP_DEBUG|false".
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.helpers.getStaticStringValue

class EnvCallCustomMethod : CustomMethod("envKey|") {
    fun process(functionReference: FunctionReference, calls: MutableList<Pair<String, PsiElement>>) {
        if (functionReference !is FunctionReferenceImpl) return

        // Calls whose first argument has no static string value add nothing.
        functionReference.getParameter(0)?.getStaticStringValue()?.let { envVariableName ->
            val defaultValue = when (val default = functionReference.getParameter(1)) {
                is ConstantReference -> when (default.fqn) {
                    "\\false" -> "false"
                    "\\true" -> "true"
                    else -> ""
                }

                else -> default.getStaticStringValue().orEmpty()
            }

            // Key format: prefix + variable name + "|" + default value
            calls.add(Pair(prefix + envVariableName + "|" + defaultValue, functionReference.getParameter(0)!!))
        }
    }
}
