/*
 * Collects middleware names from the array keys of the fields middlewareGroups, routeMiddleware
 * and middlewareAliases in every indexed subclass of the framework HTTP Kernel. The private
 * property all does that scan again on each access, and both public members read from it.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.selvotec.plugin.common.helpers.ArrayKeyElement
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringKeys

class KernelFileMiddlewareSource(private val project: Project) : MiddlewareSource {
    override val middleware: Collection<String>
        get() = all.map { it.key }

    override fun getMiddlewareSourceElement(
        name: String,
        fullName: String
    ): List<PsiElement>? =
        all.firstOrNull { it.key == name }?.element?.let { listOf(it) }

    private val all: List<ArrayKeyElement>
        get() {
            val phpIndex = PhpIndex.getInstance(project)

            // Only fields declared on each class itself are read, and only when their default
            // value is an array literal; any other initializer adds no keys.
            return phpIndex.getAllSubPhpClasses("\\Illuminate\\Foundation\\Http\\Kernel")
                .flatMap { phpClass ->
                    phpClass.ownFields
                        .filter { it.name in listOf("middlewareGroups", "routeMiddleware", "middlewareAliases") }
                        .flatMap { field ->
                            (field.defaultValue as? ArrayCreationExpression)?.getStringKeys() ?: emptyList()
                        }
                }
        }

}
