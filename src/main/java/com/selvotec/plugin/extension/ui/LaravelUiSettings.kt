/*
 * Holds two application-wide UI flags that the platform saves to an XML storage file under the
 * plugins settings category. getState hands this instance to the serializer, and loadState copies
 * stored values back into it.
 */
package com.selvotec.plugin.extension.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(
    name = "LaravelIdea.UI",
    category = SettingsCategory.PLUGINS,
    storages = [Storage("selvotec_global.xml")],
)
class LaravelUiSettings : PersistentStateComponent<LaravelUiSettings>, Disposable {
    /**
     * Both flags default to true until a stored state overrides them.
     */
    var alignFields = true
    var showHelpTooltips = true

    override fun getState(): LaravelUiSettings = this
    /**
     * Copying onto this instance, rather than replacing it, keeps callers holding the service
     * seeing current values.
     */
    override fun loadState(state: LaravelUiSettings) = XmlSerializerUtil.copyBean(state, this)
    override fun dispose() = Unit

    companion object {
        fun getInstance(): LaravelUiSettings? {
            return ApplicationManager.getApplication().getService(LaravelUiSettings::class.java)
        }
    }
}
