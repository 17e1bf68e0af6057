/*
 * Gives the five API resource actions, which leave out the create and edit routes.
 */
package com.selvotec.plugin.routing.resourceMethods

import com.jetbrains.php.lang.psi.elements.ParameterListOwner

object ApiResourceMethod : ResourceRouteMethod() {
    override fun getPossibleMethodNames(parameterListOwner: ParameterListOwner): List<String> {
        return listOf("index", "store", "show", "update", "destroy")
    }
}
