/*
 * Holds the application-wide on/off switches for each group of Laravel line markers and persists
 * them in selvotec_global.xml. The platform calls getState to save them and loadState to restore
 * them. Callers read or change the flags through the shared instance that getInstance returns.
 */
package com.selvotec.plugin.extension.lineMarkers

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "LaravelIdea.LineMarkers", category = SettingsCategory.PLUGINS, storages = [Storage("selvotec_global.xml")])
class LaravelLineMarkersSettings : PersistentStateComponent<LaravelLineMarkersSettings> {
    /**
     * The component serves as its own state bean, so the public var fields below are what gets
     * serialized.
     */
    override fun getState() = this

    override fun loadState(state: LaravelLineMarkersSettings) {
        XmlSerializerUtil.copyBean(state, this)
    }

    var eloquent = true
    var event = true
    var views = true
    var routes = true
    var seeds = true
    var artisanCommands = true
    var migrations = true
    var configFileParents = true
    var packageLineMarkers = true

    companion object {
        fun getInstance(): LaravelLineMarkersSettings {
            return ApplicationManager.getApplication().getService(LaravelLineMarkersSettings::class.java)
        }
    }
}
