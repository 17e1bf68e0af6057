/*
 * Keeps application-wide helper code switches, which the IntelliJ platform saves in
 * selvotec_global.xml. getState gives the serializer the live instance, and loadState copies the
 * stored bean properties onto that same instance.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "LaravelIdea.HelperCode", storages = [Storage("selvotec_global.xml")], category = SettingsCategory.PLUGINS)
class LaravelHelperCodeGlobalSettings : PersistentStateComponent<LaravelHelperCodeGlobalSettings> {

    var generateHelperCode: Boolean = true

    var showEloquentModel: Boolean = true

    override fun getState() = this

    override fun loadState(state: LaravelHelperCodeGlobalSettings) {
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        /**
         * LaravelHelperCodeSettings reads generateHelperCode from this result and treats a null
         * here as generation being turned off.
         */
        fun getInstance(): LaravelHelperCodeGlobalSettings? = ApplicationManager.getApplication().getService(LaravelHelperCodeGlobalSettings::class.java)
    }
}
