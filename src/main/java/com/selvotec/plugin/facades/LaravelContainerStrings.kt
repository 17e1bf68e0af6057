/*
 * Collects service container bindings from a PHP file by walking every method reference and
 * keeping the calls named singleton, bind, singletonIf or instance. For each call, getElement
 * turns the string key in the first argument and the value in the second argument into a key and a
 * type. The call itself is kept as the third element for use as a declaration target. Calls whose
 * first argument is not a string literal, or whose type cannot be found, are left out.
 */
package com.selvotec.plugin.facades

import com.intellij.psi.PsiElement
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.visitors.RecursiveFilteringWalkingVisitor

object LaravelContainerStrings {
    val INDEX_KEY: ID<String, String> = ID.create("selvotec.container_strings")

    fun findFileStrings(phpFile: PhpFile): List<Triple<String, PhpType, PsiElement>> {
        val result = mutableListOf<Triple<String, PhpType, PsiElement>>()

        phpFile.acceptChildren(
            RecursiveFilteringWalkingVisitor(MethodReference::class.java) { method ->
                if (method.name !in arrayOf("singleton", "bind", "singletonIf", "instance")) {
                    return@RecursiveFilteringWalkingVisitor
                }

                getElement(
                    method.getParameter(0),
                    method.getParameter(1)
                )?.let {
                    result.add(Triple(it.first, it.second, method))
                }
            }
        )

        return result
    }

    private fun getElement(stringElement: PsiElement?, lambdaElement: PsiElement?): Pair<String, PhpType>? {
        if (stringElement !is StringLiteralExpression) return null

        // Find return type by function or static string
        (lambdaElement?.firstChild as? Function)?.let {
            return Pair(stringElement.contents, it.type)
        }

        // Otherwise, a static string value is normalized as a namespace and becomes the single
        // type.
        val stringValue = lambdaElement.getStaticStringValue()

        if (stringValue != null) {
            return Pair(stringElement.contents, PhpType().add(stringValue.getNormalizedNamespace()))
        }

        // Bypass every resolving magic and try to find type of element
        lambdaElement?.let {
            (it as? PhpTypedElement)?.type?.let { type ->
                return Pair(stringElement.contents, type)
            }
        }

        return null
    }
}
