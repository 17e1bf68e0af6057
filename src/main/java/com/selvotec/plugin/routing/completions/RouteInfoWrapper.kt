/*
 * Gives callers a RouteGroupInfo on demand; implementations may return null, and callers treat
 * that as having no group info.
 */
package com.selvotec.plugin.routing.completions

import com.selvotec.plugin.routing.models.RouteGroupInfo

interface RouteInfoWrapper {
    fun getRouteInfo(): RouteGroupInfo?
}
