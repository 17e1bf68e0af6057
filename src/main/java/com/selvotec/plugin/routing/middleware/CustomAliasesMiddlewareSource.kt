/*
 * Lists middleware aliases from CustomMethods.middlewareAliases for the project and resolves a
 * name to its elements there, querying on every call.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.customMethods.CustomMethods

class CustomAliasesMiddlewareSource(private val project: Project) : MiddlewareSource {
    override val middleware: Collection<String> get() {
        return CustomMethods.middlewareAliases.getAllValues(project)
    }

    override fun getMiddlewareSourceElement(name: String, fullName: String): List<PsiElement>? {
        // An empty element list becomes null, so the result matches that of an unknown alias.
        return CustomMethods.middlewareAliases.getElements(project, name)?.takeIf { it.isNotEmpty() }
    }
}
