/*
 * Lists middleware strings of the form throttle:<limiter> for every rate-limiter name
 * CustomMethods finds. It also resolves such a string back to the elements that define that
 * limiter.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.customMethods.CustomMethods

class ThrottleMiddlewareSource(private val project: Project) : MiddlewareSource {
    override val middleware: Collection<String>
        get() = CustomMethods.rateLimiterNames.getAllValues(project).map { "throttle:$it" }

    override fun getMiddlewareSourceElement(name: String, fullName: String): List<PsiElement>? {
        if (name != "throttle") return null
        // For example, throttle:api gives api; without the prefix, fullName is passed on
        // unchanged.
        val limiterName = fullName.removePrefix("throttle:")
        // An empty result becomes null, and the caller treats null as no elements.
        return CustomMethods.rateLimiterNames.getElements(project, limiterName).takeIf { it.isNotEmpty() }
    }
}
