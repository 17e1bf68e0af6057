/*
 * Merges every MiddlewareSource into one list of middleware names and one list of navigation
 * targets. Each call rebuilds the source list from the settings, so the framework-version check
 * and each source's own lookup run again every time.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.passport.LaravelPassportMiddlewareSource
import com.lorlalin.plugin_pack.strings.getAllBefore

object MiddlewareFetch {
    fun getMiddleware(settings: LaravelIdeaSettings): List<String> =
        getSources(settings).flatMap { it.middleware }.distinct()

    fun getMiddlewareSourceElement(settings: LaravelIdeaSettings, fullName: String): List<PsiElement> {
        // The key used for the source lookup is the part of fullName found by getAllBefore(':'),
        // while each source also gets the whole string.
        val middleware = fullName.getAllBefore(':')
        // With an empty key, no source is asked at all.
        if (middleware.isEmpty()) return emptyList()
        return getSources(settings).flatMap { it.getMiddlewareSourceElement(middleware, fullName).orEmpty() }
    }

    private fun getSources(settings: LaravelIdeaSettings): List<MiddlewareSource> {
        // With Laravel 11 routing, two extra default sources come before the Kernel scan.
        val defaultSources = if (settings.frameworkVersion().hasLaravel11Routing()) {
            listOf(
                DefaultLaravel11MiddlewareSource(settings.project),
                BootstrapAppMiddlewareSource(settings),
                KernelFileMiddlewareSource(settings.project),
            )
        } else {
            listOf(KernelFileMiddlewareSource(settings.project))
        }
        // Order matters only for getMiddleware, where distinct keeps the first occurrence.
        return defaultSources + listOf(
            CustomAliasesMiddlewareSource(settings.project),
            CustomAuthMiddlewareSource(settings.project),
            DynamicConfigMiddlewareSource(settings),
            AuthMiddlewareSource(settings),
            ThrottleMiddlewareSource(settings.project),
            LaravelPassportMiddlewareSource(settings),
        )
    }
}
