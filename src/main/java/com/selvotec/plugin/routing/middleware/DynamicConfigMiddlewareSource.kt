/*
 * Supplies extra middleware names taken from the plugin's dynamic configuration; it points to no
 * source element for any of them.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class DynamicConfigMiddlewareSource(
    private val settings: LaravelIdeaSettings
) : MiddlewareSource {
    override val middleware: Collection<String>
        get() = settings.dynamicConfig.routingAdditionalMiddleware

    override fun getMiddlewareSourceElement(
        name: String,
        fullName: String
    ): List<PsiElement>? = null
}
