/*
 * Registers one named route action method into the shared routing config, keyed by its name, with
 * both index fields and the HTTP verb (GET unless set).
 */
package com.selvotec.plugin.extension.customConfig.models.routing

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.dynamic.routing.StandardRouteActionMethod

class RouteFacadeMethodModel : DynamicConfigRegistrar {
    var name: String = ""
    var urlIndex: Int? = null
    var controllerIndex: Int? = null
    var httpMethod: String = "GET"

    override fun register(context: RegistrarContext) {
        // Unnamed entries are skipped, and a repeated name overwrites the earlier map entry.
        if (name.isEmpty()) {
            return
        }

        context.dynamicConfig.routing.routeActionMethods[name] =
            StandardRouteActionMethod(urlIndex, controllerIndex, httpMethod)
    }
}
