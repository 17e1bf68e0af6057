/*
 * Gives all seven standard resource actions, whatever the registering call's arguments or chain.
 */
package com.selvotec.plugin.routing.resourceMethods

import com.jetbrains.php.lang.psi.elements.ParameterListOwner

object StandardResourceMethod : ResourceRouteMethod() {
    override fun getPossibleMethodNames(parameterListOwner: ParameterListOwner): List<String> {
        return listOf("index", "create", "store", "show", "edit", "update", "destroy")
    }
}
