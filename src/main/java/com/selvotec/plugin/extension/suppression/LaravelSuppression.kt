/*
 * Application-level persistent settings holding seven on/off suppression flags, stored under
 * "LaravelIdea.Suppression" in selvotec_global.xml in the plugins settings category.
 */
package com.selvotec.plugin.extension.suppression

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "LaravelIdea.Suppression", storages = [Storage("selvotec_global.xml")], category = SettingsCategory.PLUGINS)
class LaravelSuppression : PersistentStateComponent<LaravelSuppression> {
    /**
     * Returning the component itself lets the platform serialize its var properties directly.
     */
    override fun getState() = this

    /**
     * Loaded values are copied into this existing instance instead of replacing it.
     */
    override fun loadState(state: LaravelSuppression) =
        XmlSerializerUtil.copyBean(state, this)

    /**
     * Every flag defaults to true until saved state is loaded.
     */
    var dynamicMethodAsStatic: Boolean = true
    var eloquentUndefinedMethodAndField: Boolean = true
    var eloquentNewScopes: Boolean = true
    var fullQualifiedNameInConfig: Boolean = true
    var missingReturnTypeForControllers: Boolean = true
    var formRequestMagicFields: Boolean = true
    var realtimeFacades: Boolean = true

    companion object {
        /**
         * The nullable result lets createContainer fall back to an empty form.
         */
        fun getInstance(): LaravelSuppression? = ApplicationManager.getApplication().getService(LaravelSuppression::class.java)
    }
}
