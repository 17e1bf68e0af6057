/*
 * Supplies route group info that is always the empty constant.
 */
package com.selvotec.plugin.routing.completions

import com.selvotec.plugin.routing.models.RouteGroupInfo

class EmptyRouteInfoWrapper : RouteInfoWrapper {
    override fun getRouteInfo(): RouteGroupInfo = RouteGroupInfo.EMPTY
}
