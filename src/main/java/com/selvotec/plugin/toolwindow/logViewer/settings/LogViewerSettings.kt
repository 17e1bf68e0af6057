/*
 * Project-level service that saves a LogViewerSettingsState to laravel-idea-personal.xml through
 * the platform's PersistentStateComponent contract; getInstance looks it up from the project, and
 * the platform calls getState to save and loadState to restore.
 */
package com.selvotec.plugin.toolwindow.logViewer.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import kotlin.jvm.JvmField

@Service(Service.Level.PROJECT)
@State(name = "LogViewerSettings", storages = [Storage("laravel-idea-personal.xml")])
class LogViewerSettings : PersistentStateComponent<LogViewerSettingsState> {
    @JvmField
    val state = LogViewerSettingsState()

    override fun getState() = state

    override fun loadState(state: LogViewerSettingsState) {
        // Copies the loaded values into the existing object instead of replacing it, so every
        // holder of state keeps seeing current values.
        XmlSerializerUtil.copyBean(state, this.state)
    }

    companion object {
        fun getInstance(project: Project): LogViewerSettings = project.getService(LogViewerSettings::class.java)
    }
}
