package com.selvotec.plugin.routing.helpers

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.routing.models.RouteGroupInfo

class RouteFileInfo(val info: RouteGroupInfo?, val confident: Boolean) {
	companion object {
		val EMPTY = RouteFileInfo(null, false)
	}

	val namespace: Fqn
		get() = info?.namespace ?: Fqn.EMPTY
	val prefix: String
		get() = info?.routeNamePrefix ?: ""
	val controller: String?
		get() = info?.controller

	fun isNotEmpty(): Boolean {
		return info != null
	}
}
