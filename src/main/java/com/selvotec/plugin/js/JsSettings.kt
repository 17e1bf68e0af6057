/*
 * Holds the project's JavaScript options and persists them under JsSettings in laravel-idea.xml.
 * getState hands the live object to the serializer, and loadState copies the saved fields back
 * onto it. The delimited function-name strings are split into sets and merged into the dynamic
 * config that JsCompletionProvider reads.
 */
package com.selvotec.plugin.js

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.extension.settings.dynamic.JsDynamicConfig
import com.lorlalin.plugin_pack.strings.addSuffix
import com.lorlalin.plugin_pack.strings.toSetByDelimiter

@State(name = "JsSettings", storages = [Storage("laravel-idea.xml")])
class JsSettings : PersistentStateComponent<JsSettings> {
    // Translation
    var completeTranslation = true
    /**
     * The backslash escapes Kotlin's string template, so the stored value holds the literal names
     * $t and $tc separated by a semicolon.
     */
    var translationFunctions = "\$t;\$tc"
    // Routes
    var completeRoutes = true
    var routeNameFunctions = "route;\$route"
    var suppressUnresolvedRouteFunction = true
    // Vite
    var viteDirectories = ""

    override fun getState(): JsSettings {
        return this
    }

    override fun loadState(state: JsSettings) {
        XmlSerializerUtil.copyBean(state, this)
    }

    fun fillDynamicConfig(dynamicConfig: JsDynamicConfig) {
        // Adds to whatever the config already holds rather than replacing it.
        dynamicConfig.routeNameFunctions.addAll(routeNameFunctions.toSetByDelimiter())
        dynamicConfig.translationFunctions.addAll(translationFunctions.toSetByDelimiter())
    }

    // Vite directories, each ending with '/'
    fun getViteDirectories_2(): List<String> {
        return viteDirectories.toSetByDelimiter().map { it.addSuffix('/') }
    }

    companion object {
        /**
         * May return null when no service is registered for the project; JsInspectionSuppressor
         * treats null as not suppressed.
         */
        fun getInstance(project: Project): JsSettings? =
            project.getService(JsSettings::class.java)
    }
}
