/*
 * Carries route action method entries and extra middleware names, passing the entries to a list
 * form of register and then appending the middleware to the dynamic config.
 */
package com.selvotec.plugin.extension.customConfig.models.routing

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class RoutingModel : DynamicConfigRegistrar {
    var routeFacadeMethods: List<RouteFacadeMethodModel> = emptyList()
    var additionalMiddleware: List<String> = emptyList()

    override fun register(context: RegistrarContext) {
        register(routeFacadeMethods, context)
        // The += appends, so middleware from several models accumulates rather than replacing what
        // is already there.
        context.dynamicConfig.routingAdditionalMiddleware += additionalMiddleware
    }
}
