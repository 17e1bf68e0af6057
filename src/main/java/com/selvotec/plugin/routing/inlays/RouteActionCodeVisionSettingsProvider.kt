/*
 * Gives the Code Vision settings a named, described entry for the route actions group, identified
 * by its groupId.
 */
package com.selvotec.plugin.routing.inlays

import com.intellij.codeInsight.codeVision.settings.CodeVisionGroupSettingProvider

class RouteActionCodeVisionSettingsProvider : CodeVisionGroupSettingProvider {
    override val groupId: String = "com.selvotec.plugin.routing.inlay.code_vision.route_actions"
    override val description: String = "Show possible actions for routes, like Browse, Create Feature Test, etc."
    override val groupName: String = "Laravel Route Actions"
}
