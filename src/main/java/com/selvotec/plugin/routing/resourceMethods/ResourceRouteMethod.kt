/*
 * Builds the Route for one resource action from its URL suffix and HTTP method. Subclasses decide
 * which action names apply to a given registering call. getRoute joins the prefix URL with the
 * suffix from getRouteUrl, which subclasses may override. It points the target at the controller
 * action when a controller FQN is given.
 */
package com.selvotec.plugin.routing.resourceMethods

import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteTarget
import com.selvotec.plugin.routing.models.Url
import com.selvotec.plugin.routing.models.targets.ControllerRouteTargetFactory

abstract class ResourceRouteMethod {
    abstract fun getPossibleMethodNames(parameterListOwner: ParameterListOwner): List<String>

    open fun getRouteUrl(routeMethodName: String, modelParameterName: String): Url {
        // With modelParameterName "photo", show, update and destroy give "{photo}" and edit gives
        // "{photo}/edit". Index, store and unknown names give an empty URL.
        return when (routeMethodName) {
            "index" -> Url.EMPTY
            "create" -> Url.create("create")
            "store" -> Url.EMPTY
            "show" -> Url.create("{$modelParameterName}")
            "edit" -> Url.create("{$modelParameterName}/edit")
            "update" -> Url.create("{$modelParameterName}")
            "destroy" -> Url.create("{$modelParameterName}")
            else -> Url.EMPTY
        }
    }

    fun getRoute(routeMethodName: String, routeName: String, modelParameterName: String, prefixUrl: Url, controllerFqn: String?): Route? {
        // Falls back to an empty target when no FQN is given or the factory yields null.
        val target = when {
            controllerFqn != null -> ControllerRouteTargetFactory.controllerAction(controllerFqn, routeMethodName)
                ?: RouteTarget.EMPTY

            else -> RouteTarget.EMPTY
        }
        // For edit on prefix "photos" this is "photos" joined with "{photo}/edit".
        val url = prefixUrl + getRouteUrl(routeMethodName, modelParameterName)

        // Names outside the seven known actions give null instead of a route.
        return when (routeMethodName) {
            "index" -> Route(name = routeName, url = url, httpMethod = "GET | HEAD", target = target)
            "create" -> Route(name = routeName, url, "GET | HEAD", target = target)
            "store" -> Route(name = routeName, url, "POST", target = target)
            "show" -> Route(name = routeName, url, "GET | HEAD", target = target)
            "edit" -> Route(name = routeName, url, "GET | HEAD", target = target)
            "update" -> Route(name = routeName, url, "PUT | PATCH", target = target)
            "destroy" -> Route(name = routeName, url, "DELETE", target = target)
            else -> null
        }
    }
}
