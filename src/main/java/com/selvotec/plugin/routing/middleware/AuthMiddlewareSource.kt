/*
 * Offers an "auth:<guard>" middleware name for each root key under the auth.guards config, and
 * resolves such a name back to that guard's config element.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class AuthMiddlewareSource(private val settings: LaravelIdeaSettings) : MiddlewareSource {
    override val middleware: Collection<String> get() {
        return settings.config.getAllConfigRootKeys("auth.guards").map { "auth:$it" }
    }

    override fun getMiddlewareSourceElement(name: String, fullName: String): List<PsiElement>? {
        // Any name other than auth gets null. For fullName auth:web, the config key looked up is
        // auth.guards.web.
        if (name != "auth") {
            return null
        }
        return settings.config
            .getConfigElement("auth.guards.${fullName.removePrefix("auth:")}")
            ?.let { listOf(it) }
    }
}
