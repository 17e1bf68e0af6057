/*
 * Application-level persisted code generation settings: the new-model settings plus two name-keyed
 * maps of boolean and string options. Setters store a value only when it differs from the given
 * default and remove the entry otherwise. The stored XML therefore holds just overrides, and
 * getters fall back to the caller's default. The platform serialises this object through getState
 * and copies loaded state into it with loadState; getInstance returns the application service.
 */
package com.selvotec.plugin.generation

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.generation.newModel.settings.NewModelSettings

// The IDE-wide code generation settings, used while a project does not use its own ones
@State(name = "LaravelIdea.CodeGeneration", storages = [Storage("selvotec_global.xml")], category = SettingsCategory.PLUGINS)
class LaravelCodeGenerationGlobalSettings : PersistentStateComponent<LaravelCodeGenerationGlobalSettings>, GenerationValues {
    var newModel: NewModelSettings = NewModelSettings()
    var generationBooleanSettings: MutableMap<String, Boolean> = mutableMapOf()
    var generationStringSettings: MutableMap<String, String> = mutableMapOf()

    override fun getGenerationBooleanValue(name: String, defaultValue: Boolean): Boolean {
        return generationBooleanSettings[name] ?: defaultValue
    }

    override fun setGenerationBooleanValue(name: String, value: Boolean, defaultValue: Boolean) {
        // Setting true when the default is true removes the entry, so a later change of the
        // default still applies to that name.
        if (value != defaultValue) {
            generationBooleanSettings[name] = value
        } else {
            generationBooleanSettings.remove(name)
        }
    }

    override fun getGenerationStringValue(name: String, defaultValue: String): String {
        return generationStringSettings[name] ?: defaultValue
    }

    override fun setGenerationStringValue(name: String, value: String, defaultValue: String) {
        if (value != defaultValue) {
            generationStringSettings[name] = value
        } else {
            generationStringSettings.remove(name)
        }
    }

    /**
     * The object is its own state, so its public properties are what the platform persists.
     */
    override fun getState(): LaravelCodeGenerationGlobalSettings {
        return this
    }

    override fun loadState(state: LaravelCodeGenerationGlobalSettings) {
        // Copies the loaded fields into this instance instead of replacing it, so code already
        // holding the service sees the loaded values.
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        fun getInstance(): LaravelCodeGenerationGlobalSettings {
            return ApplicationManager.getApplication().getService(LaravelCodeGenerationGlobalSettings::class.java)
        }
    }
}
