// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.codeVision.settings

open class CodeVisionGroupSettingModel(val name: String, val id: String, val description: String?, var isEnabled: Boolean)
