/*
 * Queries the platform plugin manager by fixed plugin identifiers: it returns this plugin's
 * descriptor, or null, and reports whether the com.intellij.ml.llm plugin is installed.
 */
package com.selvotec.plugin.common

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId

object PluginUtil {

    fun getLaravelPlugin(): IdeaPluginDescriptor? = PluginManagerCore.getPlugin(PluginId.getId("com.selvotec.plugin"))

    fun isAiPluginInstalled(): Boolean = PluginManagerCore.isPluginInstalled(PluginId.getId("com.intellij.ml.llm"))
}
