/*
 * Application-level persistent routing options, saved under the name LaravelIdea.Routing in
 * selvotec_global.xml. The object is its own state: getState hands back this instance for saving,
 * and loadState copies stored values onto it, so the instance from getInstance stays the one in
 * use.
 */
package com.selvotec.plugin.routing.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "LaravelIdea.Routing", storages = [Storage("selvotec_global.xml")], category = SettingsCategory.PLUGINS)
class LaravelRoutingGlobalSettings : PersistentStateComponent<LaravelRoutingGlobalSettings> {
    var showRouteActions = true
    var showControllerRoutes = true
    var showRouteNameHints = true
    /**
     * Meant to hold one of the three companion constants; nothing here checks the value.
     */
    var routeNameTarget = ROUTE_NAME_DECLARATION

    override fun getState(): LaravelRoutingGlobalSettings {
        return this
    }

    override fun loadState(state: LaravelRoutingGlobalSettings) {
        // Copies field by field instead of swapping the instance, so code already holding it sees
        // the loaded values.
        XmlSerializerUtil.copyBean(state, this);
    }

    companion object {
        const val ROUTE_NAME_DECLARATION = "declaration"
        const val ROUTE_NAME_CONTROLLER = "controller"
        const val ROUTE_NAME_BOTH = "both"

        fun getInstance(): LaravelRoutingGlobalSettings {
            return ApplicationManager.getApplication().getService(LaravelRoutingGlobalSettings::class.java)
        }
    }
}
