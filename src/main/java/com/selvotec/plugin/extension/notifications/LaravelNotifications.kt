/*
 * Remembers, application-wide, which notification keys the user has silenced, storing them in
 * selvotec_global.xml under the plugins settings category. The companion functions fetch the
 * application service and forward to the instance methods. When the service is missing they fall
 * back to showing the notification (true) or to doing nothing. getState hands the platform the
 * instance itself, and loadState copies stored bean properties into it, so the flags map is what
 * gets written and read.
 */
package com.selvotec.plugin.extension.notifications

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(
    name = "LaravelIdea.Notifications",
    storages = [Storage("selvotec_global.xml")],
    category = SettingsCategory.PLUGINS
)
class LaravelNotifications : PersistentStateComponent<LaravelNotifications> {
    companion object {
        const val GENERATE_HELPER_CODE = "HelperCode.initialCheck"
        const val GENERATE_HELPER_CODE_AFTER_EMPTY_FIELDS = "HelperCode.showEmptyModelFieldsNotification"
        const val HELPER_CODE_WARNINGS = "HelperCode.showWarnings"
        const val NWIDART_MODULES_FOUND = "Modules.showNwidartNotification"
        
        fun getInstance(): LaravelNotifications? {
            return ApplicationManager.getApplication().getService(LaravelNotifications::class.java)
        }

        fun shouldShowNotification(key: String): Boolean {
            // With no service available, the default is to show.
            val instance = getInstance() ?: return true

            return instance.shouldShowNotification(key)
        }

        fun setShowNotification(key: String) {
            val instance = getInstance() ?: return

            instance.setShowNotification(key)
        }

        fun setDontShowNotification(key: String) {
            val instance = getInstance() ?: return

            instance.setDontShowNotification(key)
        }
    }

    /**
     * Public mutable property so XML serialization can write and restore it; the code itself only
     * ever stores false values here.
     */
    var flags: MutableMap<String, Boolean> = mutableMapOf()

    override fun getState(): LaravelNotifications {
        return this;
    }

    override fun loadState(state: LaravelNotifications) {
        XmlSerializerUtil.copyBean(state, this);
    }

    fun shouldShowNotification(key: String): Boolean {
        // Absent and true both mean show; for example, after setDontShowNotification("X"),
        // flags["X"] is false and this returns false.
        return flags[key] != false
    }

    fun setShowNotification(key: String) {
        // Removing the key rather than storing true restores the default state.
        flags.remove(key)
    }

    fun setDontShowNotification(key: String) {
        flags[key] = false
    }
}
