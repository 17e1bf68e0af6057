/*
 * Scans every method in one PHP file and builds a map from keys of the form handle|<class FQN> to
 * the PSI element that handles that class. Methods named handle or __invoke register under each
 * class their parameter types may name. Methods named subscribe register each normalized string
 * key of the array they return. When two entries share a key, the later write replaces the earlier
 * one.
 */
package com.selvotec.plugin.common.methodsMeta

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getPossibleClassFqnList
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue

object MethodsMeta {

    val INDEX_KEY = ID.create<String, Unit>("selvotec.methods_meta")

    fun getAllMethodsMeta(psiFile: PsiFile): Map<String, PsiElement> {
        val data = mutableMapOf<String, PsiElement>()

        PsiTreeUtil.collectElementsOfType(psiFile, Method::class.java).forEach { method ->
            val methodName = method.name

            if (methodName == "handle" || methodName == "__invoke"){
                method.parameters.forEach { parameter ->
                    parameter.declaredType.getPossibleClassFqnList().forEach { parameterClass ->
                        data["handle|" + parameterClass] = method
                    }
                }
            }

            if (methodName == "subscribe"){
                // Entries whose key has no static string value are skipped through the safe calls.
                // The hash element itself is stored here, not the method.
                method.getRecursiveFirstReturningArrayExpression()?.hashElements?.forEach { hashElement ->
                    hashElement.key?.getStaticStringValue()?.getNormalizedNamespace()?.let { eventFqn ->
                        data["handle|" + eventFqn] = hashElement
                    }
                }
            }
        }

        return data
    }
}
