/*
 * Lists every known scope under both middleware names, and resolves a middleware entry back to the
 * PSI elements where its scopes are defined.
 */
package com.selvotec.plugin.packages.passport

import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.middleware.MiddlewareSource

/** Passport's "scope:" (any of) and "scopes:" (all of) middleware, with the scope names as parameters. */
class LaravelPassportMiddlewareSource(private val settings: LaravelIdeaSettings) : MiddlewareSource {
    private val middlewareNames = listOf("scope", "scopes")

    override val middleware: Collection<String>
        get() = LaravelPassportScopes.getAllScopes(settings).flatMap { scope -> middlewareNames.map { "$it:${scope.name}" } }

    override fun getMiddlewareSourceElement(name: String, fullName: String): List<PsiElement>? {
        if (name !in middlewareNames) return null
        // "scopes:read, write" yields "read" and "write", each trimmed. Unknown scopes are
        // dropped, so the result can be an empty list rather than null.
        return fullName.removePrefix("$name:").split(',')
            .mapNotNull { LaravelPassportScopes.getDefinitionElement(settings, it.trim()) }
    }
}
