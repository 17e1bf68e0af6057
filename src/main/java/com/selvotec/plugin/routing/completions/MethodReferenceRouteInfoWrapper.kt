/*
 * Resolves route group info for one method reference by passing it, together with the settings, to
 * the dynamic routing config.
 */
package com.selvotec.plugin.routing.completions

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteGroupInfo

class MethodReferenceRouteInfoWrapper(
    private val settings: LaravelIdeaSettings,
    private val methodReference: MethodReference
) : RouteInfoWrapper {
    override fun getRouteInfo(): RouteGroupInfo? {
        return settings.dynamicConfig.routing.getFullRouteGroupInfo(
            methodReference,
            settings
        )
    }
}
