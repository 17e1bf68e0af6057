// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.codeVision.settings

import com.intellij.codeInsight.codeVision.CodeVisionProvider
import com.intellij.openapi.project.Project

interface CodeVisionGroupSettingProvider {
    val groupId: String
    val groupName: String
    val description: String
        get() = ""

    /** The stand-in keeps no code vision settings: the group starts enabled, with no providers. */
    fun createModel(project: Project): CodeVisionGroupSettingModel = createSettingsModel(true, emptyList())

    fun createSettingsModel(isEnabled: Boolean, providers: List<CodeVisionProvider<*>>): CodeVisionGroupSettingModel =
        CodeVisionGroupSettingModel(groupName, groupId, description, isEnabled)
}
