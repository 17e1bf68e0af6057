/*
 * Prefixes each gate value from CustomMethods.authGates with "can:" to form middleware names, and
 * resolves such names back to the gate's elements.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.customMethods.CustomMethods

class CustomAuthMiddlewareSource(private val project: Project) : MiddlewareSource {
    override val middleware: Collection<String> get() {
        return CustomMethods.authGates.getAllValues(project).map { "can:$it" }
    }

    override fun getMiddlewareSourceElement(name: String, fullName: String): List<PsiElement>? {
        // Only the can middleware is handled. A fullName of can:edit-post is looked up as
        // edit-post, and an empty result becomes null.
        if (name != "can") {
            return null
        }
        return CustomMethods.authGates.getElements(project, fullName.removePrefix("can:"))?.takeIf { it.isNotEmpty() }
    }
}
