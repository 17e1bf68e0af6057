/*
 * Declares the code vision settings group for controller method route hints with a fixed group id,
 * name and description; both overridden methods simply delegate to the interface's default
 * implementations.
 */
package com.selvotec.plugin.routing.inlays

import com.intellij.codeInsight.codeVision.CodeVisionProvider
import com.intellij.codeInsight.codeVision.settings.CodeVisionGroupSettingModel
import com.intellij.codeInsight.codeVision.settings.CodeVisionGroupSettingProvider
import com.intellij.openapi.project.Project

class RouteControllerMethodCodeVisionSettingsProvider : CodeVisionGroupSettingProvider {
    override val groupId = "com.selvotec.plugin.routing.inlay.code_vision.controller_method_route"
    override val description = "Show controller method route hints"
    override val groupName = "Laravel Controller Route"

    override fun createModel(project: Project): CodeVisionGroupSettingModel {
        return super.createModel(project)
    }

    override fun createSettingsModel(
        isEnabled: Boolean,
        providers: List<CodeVisionProvider<*>>
    ): CodeVisionGroupSettingModel {
        return super.createSettingsModel(isEnabled, providers)
    }
}
