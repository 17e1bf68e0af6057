/*
 * Singleton resources address one item, so show, update and destroy use the bare prefix and edit
 * appends only "edit".
 */
package com.selvotec.plugin.routing.resourceMethods

import com.selvotec.plugin.routing.models.Url

abstract class SingletonResourceMethods : ResourceRouteMethod() {
    override fun getRouteUrl(routeMethodName: String, modelParameterName: String): Url {
        return when (routeMethodName) {
            "show" -> Url.EMPTY
            "edit" -> Url.create("edit")
            "update" -> Url.EMPTY
            "destroy" -> Url.EMPTY
            else -> super.getRouteUrl(routeMethodName, modelParameterName)
        }
    }
}
