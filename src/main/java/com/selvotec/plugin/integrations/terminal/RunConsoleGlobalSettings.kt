/*
 * Holds application-wide alias lists for terminal completion, persisted in XML and reached through
 * the companion lookup. Each list is kept as one delimited string (semicolons in the defaults) so
 * it stores as a plain field, while the _2 getters give callers a list form. The form editors from
 * getEditors read and write these same two strings, so form edits change the persisted state
 * directly.
 */
package com.selvotec.plugin.integrations.terminal

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor
import com.lorlalin.plugin_pack.strings.toListByDelimiter
import com.lorlalin.plugin_pack.ui.NotEmptyValidator

/**
 * Written to selvotec_global.xml and filed under the plugin settings category.
 */
@State(name = "LaravelIdea.RunConsole", storages = [Storage("selvotec_global.xml")], category = SettingsCategory.PLUGINS)
class RunConsoleGlobalSettings : PersistentStateComponent<RunConsoleGlobalSettings> {

    companion object {
        fun getInstance(): RunConsoleGlobalSettings {
            // Looked up on the application rather than a project, so one value applies across all
            // projects.
            return ApplicationManager.getApplication().getService(RunConsoleGlobalSettings::class.java)
        }
    }

    var phpAliases: String = "php;sail"

    var artisanAliases: String = "artisan;art;a"

    fun getPhpAliases_2(): List<String> = phpAliases.toListByDelimiter()
    fun getArtisanAliases_2(): List<String> = artisanAliases.toListByDelimiter()

    fun getEditors(container: FormContainer): List<ContainerEditor> {
        // Each alias editor binds to its string through getter and setter lambdas and rejects
        // empty entries via NotEmptyValidator.
        return listOf(
            TitleSeparatorContainerEditor("Terminal completion"),
            MultipleStringContainerEditor(
                container,
                null,
                "PHP aliases",
                { phpAliases },
                { phpAliases = it },
                "PHP alias",
                "PHP aliases",
                false,
                NotEmptyValidator.INSTANCE
            ),
            MultipleStringContainerEditor(
                container,
                null,
                "Artisan aliases",
                { artisanAliases },
                { artisanAliases = it },
                "Artisan alias",
                "Artisan aliases",
                false,
                NotEmptyValidator.INSTANCE
            ),
        )
    }

    override fun getState(): RunConsoleGlobalSettings {
        // The component serializes itself, so its public var properties are what gets written.
        return this
    }

    override fun loadState(state: RunConsoleGlobalSettings) {
        // Copies the loaded values into this existing instance instead of replacing it, so
        // references obtained earlier stay current.
        XmlSerializerUtil.copyBean(state, this)
    }

}
