/*
 * Holds fully qualified PHP class names as constants for conditions to match against;
 * RouteNameCompletion uses redirectToRouteAttribute to detect new instances of that attribute.
 */
package com.selvotec.plugin.routing

object RoutingClasses {
    const val controllersMiddleware = "\\Illuminate\\Routing\\Controllers\\Middleware"
    const val middlewareAttribute = "\\Illuminate\\Routing\\Attributes\\Controllers\\Middleware"
    const val authorizeAttribute = "\\Illuminate\\Routing\\Attributes\\Controllers\\Authorize"
    const val redirectToRouteAttribute = "Illuminate\\Foundation\\Http\\Attributes\\RedirectToRoute"
}
