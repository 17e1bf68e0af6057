/*
 * Registers a project-level service that IntelliJ persists to laravel-idea-personal.xml, holding
 * one settings bean for the whole life of the service.
 */
package com.selvotec.plugin.extension.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import kotlin.jvm.JvmField

@State(name = "LaravelIdeaPersonalSettings", storages = [Storage("laravel-idea-personal.xml")])
@Service(Service.Level.PROJECT)
class LaravelIdeaPersonalSettings: PersistentStateComponent<LaravelIdeaPersonalSettingsState> {
    companion object {
        /**
         * Returns the bean itself, so callers read and change the live state that the platform
         * later saves.
         */
        fun getInstance(project: Project): LaravelIdeaPersonalSettingsState =
            project.getService(LaravelIdeaPersonalSettings::class.java).state
    }

    @JvmField
    val state: LaravelIdeaPersonalSettingsState = LaravelIdeaPersonalSettingsState()
    override fun getState() = state
    override fun loadState(state: LaravelIdeaPersonalSettingsState) {
        // Copies the loaded values into the existing bean instead of replacing it, so references
        // handed out earlier by getInstance stay current.
        XmlSerializerUtil.copyBean(state, this.state)
    }
}
