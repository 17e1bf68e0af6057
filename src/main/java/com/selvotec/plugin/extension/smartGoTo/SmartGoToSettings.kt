/*
 * Holds the smart go-to and completion toggles as one application-level service, whose public var
 * fields the platform saves under the LaravelIdea.SmartGoTo state name in a global XML file. The
 * object is its own state: getState hands back this instance, and loadState copies a loaded bean's
 * values onto it, so the initializers below only act as defaults until stored values are loaded.
 */
package com.selvotec.plugin.extension.smartGoTo

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.request.Request

@State(name = "LaravelIdea.SmartGoTo", storages = [Storage("selvotec_global.xml")], category = SettingsCategory.PLUGINS)
class SmartGoToSettings : PersistentStateComponent<SmartGoToSettings> {
    var eloquentFactory: Boolean = true
    var jsonResource: Boolean = true
    var requestUser: Boolean = true

    var ideHelperMethods: Boolean = true
    var dispatchToConstructor: Boolean = true

    var priorityCompletion: Boolean = true
    /**
     * Entries are fully qualified names with a leading backslash, some taken from constants on
     * other classes and some written as literals; a stored set replaces this default set rather
     * than merging with it.
     */
    var priorityCompletionClasses: Set<String> = setOf(
        Request.illuminateHttpRequestClassFqn.value,
        EloquentSpecificClasses.eloquentBuilderFqn.value,
        EloquentSpecificClasses.queryBuilderFqn.value,

        "\\Illuminate\\Validation\\Rule",
        "\\Illuminate\\Support\\Collection"
    )

    var closureCompletion: Boolean = true
    var closureBuilderCompletionVariable: String = "query"
    var closureUseBuilderInterfaces: Boolean = false

    var eloquentFieldsFromRequestCompletion: Boolean = true
    var eloquentFieldsFromRequestCompletionPrefix: String = "input('"
    var eloquentFieldsFromRequestCompletionPostfix: String = "')"

    override fun getState(): SmartGoToSettings = this

    override fun loadState(state: SmartGoToSettings) {
        // Copies values onto the existing object instead of replacing it, so code that already
        // holds the instance from getInstance sees the loaded settings.
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        /**
         * Returns null when the application has no such service registered, so every caller must
         * handle a missing instance.
         */
        fun getInstance(): SmartGoToSettings? = ApplicationManager.getApplication().getService(SmartGoToSettings::class.java)
    }
}
